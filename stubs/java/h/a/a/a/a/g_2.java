package h.a.a.a.a;

/** Stand-in for a GPUImage filter without settings (see a_2). */
public class g_2 {
}
