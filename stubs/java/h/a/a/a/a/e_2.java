package h.a.a.a.a;

/** Stand-in for a GPUImage filter with two settings, kept as given (see a_2). */
public class e_2 {
    public float first;
    public float second;

    public void b(float value) {
        first = value;
    }

    public void c(float value) {
        second = value;
    }
}
