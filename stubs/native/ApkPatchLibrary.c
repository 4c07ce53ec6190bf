/* Stand-in for the native ApkPatchLibrary that AutoUpdate loads: the library can't be had here
 * and nothing calls into it, so it is empty. */
