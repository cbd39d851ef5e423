/*
 * Serves files from external storage over a minimal HTTP server and starts the matching upload
 * receiver. The constructor starts two listener threads, and each stores its server socket in
 * httpSocket or uploadSocket. For each GET, handleRequest routes on the path prefix to a home or
 * folder listing, a JPEG thumbnail or a raw file download. Paths in a request are Base64-decoded,
 * and they must resolve inside external storage; otherwise nothing is written. Listings are text
 * lines of the form "FOLDER name path" or "FILE name path" with both fields Base64, folders first
 * and each group sorted newest first.
 */
package br.marcelo.airtransfery;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

final class FileServer {
    public FileServer() {
        // Both listeners start as soon as the object is built, and each loops until its server
        // socket fails.
        new Thread(new UploadListener(this)).start();
        new Thread(new HttpListener(this)).start();
    }

    /**
     * The unit index is floor(log base 1024 of size). Example: 1536 gives log10(1536)/log10(1024)
     * ≈ 1.06, so i = 1 and 1536/1024 = 1.5, formatted "1.5 kB". Any size below 1 returns "0".
     */
    public static String formatSize(long size) {
        if (size<1) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int i=(int)(Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size/ Math.pow(1024, i))+" "+units[i];
    }
    /**
     * Reads the display-name column of the first row the content resolver returns for the URI. It
     * keeps "received file" when the cursor is null or empty, and MainActivity.instance must
     * already be set.
     */
    static String getFileName(Uri uri){
        String fileName = "received file";

        String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
        Cursor cursor = MainActivity.instance.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return fileName;
    }
    ServerSocket httpSocket;
    ServerSocket uploadSocket;

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, so a path that
     * climbs out of storage is rejected. Appending the separator keeps a sibling directory whose
     * name merely starts with the base name from passing. Any IOException counts as outside.
     */
    private static boolean isInsideExternalStorage(String path) {
        try {
            String base = Environment.getExternalStorageDirectory().getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * The header carries only the length; the caller writes the body. contentType is inserted
     * verbatim before CRLF, and the download branch uses this to pass two complete header lines.
     */
    private static byte[] buildHeader(long contentLength, String contentType){
        String headers = HttpUtil.responseHeader
                +contentType+"\r\n"
                +"Content-Length: "+contentLength+HttpUtil.headerEnd
                ;

        return headers.getBytes();
    }
    /**
     * The body is appended after the headers, and Content-Length is content.length(), the string's
     * char count.
     */
    private static byte[] buildHeader(String content, String contentType){
        String headers = HttpUtil.responseHeader
                +contentType+"\r\n"
                +"Content-Length: "+content.length()+HttpUtil.headerEnd
                + content;

        return headers.getBytes();
    }
    /**
     * request is the request line, for example "GET /io.home HTTP/1.1", so token 1 is the
     * resource. A path matching no prefix writes nothing, and the caller then closes the socket.
     */
    final void handleRequest(OutputStream output, InputStream input, Socket socket, String request){
        String resource = request.split(" ")[1];

        System.out.println("request:" + resource);

        if (resource.startsWith("/io.")){
            // list home directory
            if (resource.startsWith("/io.home")){
                try {
                    File[] files = Environment.getExternalStorageDirectory().listFiles();
                    // Comparing f2 before f1 sorts by modification time, newest first.
                    Arrays.sort(files, new Comparator<File>(){
                        @Override
                        public int compare(File f1, File f2)
                        {
                            return Long.compare(f2.lastModified(), f1.lastModified());
                        }
                    });


                    String response = "";
                    // Two passes over the same sorted array put all folders before all files while
                    // keeping the date order inside each group.
                    for (File f: files) if (f.isDirectory()){
                        response += "FOLDER " + HttpUtil.encodeBase64(f.getName()) + " " +HttpUtil.encodeBase64(f.getPath()) + "\n";
                    }
                    for (File f: files) if (f.isFile()){
                        response += "FILE " + HttpUtil.encodeBase64(f.getName()) + " " +HttpUtil.encodeBase64(f.getPath()) + "\n";
                    }

                    byte[] headers = buildHeader(response, HttpUtil.ContentType.textPlain);
                    output.write(headers, 0, headers.length);
                    output.flush();

                    // Both directions are shut down before close, so the client sees end of stream
                    // after the body.
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();

                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // list files in folder
            else if (resource.startsWith("/io.fullpath")){
                try {
                    // "/io.fullpath" is 12 characters, so substring(13) also drops the one
                    // separator character that follows, leaving only the Base64 path.
                    String path = HttpUtil.decodeBase64(resource.substring(13));

                    // list files in folder denied if outside sdcard
                    if (!isInsideExternalStorage(path)) return;

                    // If the path is not a listable directory, listFiles returns null and the sort
                    // throws; the catch below logs it and nothing is sent.
                    File[] files = new File(path).listFiles();
                    Arrays.sort(files, new Comparator<File>()
                    {
                        @Override
                        public int compare(File f1, File f2)
                        {
                            return Long.compare(f2.lastModified(), f1.lastModified());
                        }
                    });

                    String response = "";
                    for (File f: files) if (f.isDirectory()){
                        response += "FOLDER " + HttpUtil.encodeBase64(f.getName()) + " " +HttpUtil.encodeBase64(f.getPath()) + "\n";
                    }
                    for (File f: files) if (f.isFile()){
                        response += "FILE " + HttpUtil.encodeBase64(f.getName()) + " " +HttpUtil.encodeBase64(f.getPath()) + "\n";
                    }

                    byte[] headers = buildHeader(response, HttpUtil.ContentType.textPlain);
                    output.write(headers, 0, headers.length);
                    output.flush();

                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();

                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }
        // get a thumbnail (jpeg)
        else if (resource.startsWith("/images.appthumb")){
            try {
                // "/images.appthumb" is 16 characters, so substring(17) skips one separator before
                // the Base64 path.
                String path = HttpUtil.decodeBase64( resource.substring(17) );

                // thumbnail denied if outside sdcard
                if (!isInsideExternalStorage(path)) return;

                File source = new File(path);

                // The name is lower-cased first, so extension matching ignores case.
                String lc = source.getName().toLowerCase();
                if (lc.endsWith(".jpg") || lc.endsWith(".jpeg") || lc.endsWith(".png") || lc.endsWith(".gif")){
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
                    // The image is decoded in full, then reduced to a 128x128 thumbnail and
                    // encoded as JPEG at quality 100.
                    ThumbnailUtils.extractThumbnail(bitmap, 128, 128)
                            .compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapSend = bos.toByteArray();

                    byte[] headers = buildHeader(bitmapSend.length, HttpUtil.ContentType.imageJpeg);
                    output.write(headers, 0, headers.length);
                    output.write(bitmapSend, 0, bitmapSend.length);
                    output.flush();
                    bos.close();

                }
                else if (lc.endsWith(".mp4") || lc.endsWith(".mkv") || lc.endsWith(".avi") || lc.endsWith(".ts")){
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Videos use the framework's MINI_KIND frame thumbnail, which is also sent as
                    // JPEG.
                    ThumbnailUtils.createVideoThumbnail(source.getPath(), MediaStore.Video.Thumbnails.MINI_KIND).compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapSend = bos.toByteArray();

                    byte[] headers = buildHeader(bitmapSend.length, HttpUtil.ContentType.imageJpeg);
                    output.write(headers, 0, headers.length);
                    output.write(bitmapSend, 0, bitmapSend.length);
                    output.flush();
                    bos.close();
                }
                else {
                    // Any other file type gets a bundled PNG icon, and its Content-Length is taken
                    // from the stream's available() count.
                    InputStream is = MainActivity.instance.getResources().openRawResource(R.raw.download);

                    byte[] headers = buildHeader(is.available(), HttpUtil.ContentType.imagePng);
                    output.write(headers, 0, headers.length);

                    byte[] bytes = new byte[1024 * 1024];
                    for (int count = is.read(bytes); count > 0; count = is.read(bytes)){
                        output.write(bytes, 0, count);
                        output.flush();
                    }
                    is.close();
                }

                output.flush();
                input.close();
                output.close();
                socket.close();

            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        else if (resource.startsWith("/rawdown.")){
            try{
                // "/rawdown." is exactly 9 characters, so the rest of the resource is the Base64
                // path itself.
                String path = HttpUtil.decodeBase64( resource.substring(9) );
                // denied if outside sdcard
                if (!isInsideExternalStorage(path)) return;

                File source = new File(path);
                FileInputStream fis=new FileInputStream(source);
                // The content-type argument carries a generic type plus an attachment disposition
                // naming the file, so a browser saves it rather than displaying it.
                byte[] headers = buildHeader(source.length()
                        , "Content-Type: */*\r\n"
                                + "Content-Disposition: attachment;filename=\""+source.getName()+"\"");

                byte[] bytes=new byte[1024*5];
                // The first chunk is read before the header is written. The loop stops when read
                // returns -1 at end of file.
                int count = fis.read(bytes);
                output.write(headers, 0, headers.length);
                while(count>0){
                    output.write(bytes, 0, count);
                    output.flush();
                    count = fis.read(bytes);
                }

                fis.close();

                // file contents
                output.flush();
                input.close();
                output.close();
                socket.close();

            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

}
