/*
 * Stand-in for Realtek's native SimpleConfig library (libsimpleconfiglib.so, not served): the Java
 * stand-in com.realtek.simpleconfiglib.SCLibrary does the sending, so this library only has to
 * exist and load when RealtekActivator calls System.loadLibrary("simpleconfiglib").
 * Built by the build with: gcc -shared -fPIC -o <build>/native/libsimpleconfiglib.so simpleconfiglib.c
 */
const char *simpleconfiglib_version(void)
{
    return "stand-in 1.0";
}
