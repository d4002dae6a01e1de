package h.a.a.a.a;

/** Stand-in for a GPUImage filter with two settings, kept as given (see a_2). */
public class i_2 {
    public float first;
    public float second;

    public void a(float value) {
        first = value;
    }

    public void b(float value) {
        second = value;
    }
}
