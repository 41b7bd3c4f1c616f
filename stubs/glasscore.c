/* Stand-in for glasscore's native library: empty, so that System.loadLibrary("glasscore") finds a real library. */
