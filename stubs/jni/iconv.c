/*
 * Stand-in for GNU libiconv (libiconv.so), which BarcodeScanFragment loads for the zbar library
 * and which Debian does not ship under that name: its entry points hand the conversions on to the
 * C library's iconv.
 */
#include <iconv.h>
#include <stddef.h>

iconv_t libiconv_open(const char *tocode, const char *fromcode) {
    return iconv_open(tocode, fromcode);
}

size_t libiconv(iconv_t cd, char **inbuf, size_t *inbytesleft, char **outbuf, size_t *outbytesleft) {
    return iconv(cd, inbuf, inbytesleft, outbuf, outbytesleft);
}

int libiconv_close(iconv_t cd) {
    return iconv_close(cd);
}
