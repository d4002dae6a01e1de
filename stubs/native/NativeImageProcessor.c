/* Stand-in for the app's native library libNativeImageProcessor.so (loaded by FrameEditorActivity
   with System.loadLibrary). The Java side calls none of its functions, so it holds none. */
int native_image_processor_stub(void) { return 0; }
