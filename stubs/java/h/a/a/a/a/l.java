package h.a.a.a.a;

/** Stand-in for a GPUImage filter with one setting, kept as given (see a_2). */
public class l {
    public float value;

    public void a(float value) {
        this.value = value;
    }
}
