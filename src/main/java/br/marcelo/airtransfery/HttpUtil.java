/*
 * Holds fixed HTTP/1.1 response text and Base64 helpers for UTF-8 text. Each ContentType value is
 * a complete header line without its CRLF, so the caller must append lineBreak or headerEnd
 * itself. responseHeader already ends every line with CRLF, including the last one.
 */
package br.marcelo.airtransfery;

import android.util.Base64;

final class HttpUtil {

  public final static class ContentType {
    public static String textPlain       = "Content-Type: text/plain";
    public static String textHtml        = "Content-Type: text/html";
    public static String audioMp3        = "Content-Type: audio/mp3";
    public static String audioWma        = "Content-Type: audio/wma";
    public static String audioM4a        = "Content-Type: audio/m4a";
    public static String audioFlac       = "Content-Type: audio/flac";
    public static String imageJpeg       = "Content-Type: image/jpeg";
    public static String imagePng        = "Content-Type: Image/Png";
    public static String textJavascript  = "Content-Type: text/javascript";
  }

  public static char[] lineBreak = "\r\n".toCharArray();

  public static String responseHeader =
    "HTTP/1.1 200 OK\r\n" +
    "Cache-Control: no-cache\r\n" +
    "Pragma: no-cache\r\n" +
    "Expires: Thu, 01 Dec 1994 16:00:00 GMT\r\n" +
    "Connection: close\r\n";

  public static String headerEnd = "\r\n\r\n";

  /**
   * Base64.DEFAULT wraps output with a newline every 76 characters, so all newlines are stripped
   * to give one unbroken line. If UTF-8 encoding fails, the result is the empty string.
   */
  public static String encodeBase64(String text) {
    String ret = "";
    try {
      ret = Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);
    } catch (Exception e) {}
    return ret.replace("\n", "");
  }

  /**
   * Malformed Base64 makes Base64.decode throw, and the catch then leaves the empty string as the
   * result. Callers cannot tell that apart from input that decodes to nothing.
   */
  public static String decodeBase64(String text) {
    String ret = "";
    try {
      byte[] bytes = Base64.decode(text, Base64.DEFAULT);
      ret = new String(bytes, "UTF-8");
    } catch (Exception e) {}
    return ret;
  }
}
