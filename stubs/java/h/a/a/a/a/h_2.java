package h.a.a.a.a;

/** Stand-in for a GPUImage filter base with one setting, kept as given (see a_2). */
public class h_2 {
    public float value;

    public void a(float value) {
        this.value = value;
    }
}
