package h.a.a.a.a;

/** Stand-in for a GPUImage filter with one setting, kept as given (see a_2). */
public class j_2 {
    public float value;

    public void b(float value) {
        this.value = value;
    }
}
