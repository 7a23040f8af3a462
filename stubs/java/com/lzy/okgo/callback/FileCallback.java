// Stand-in for OkGo (com.lzy.okgo), which no registry serves: saves the response body to
// destFileDir/destFileName, reporting downloadProgress on the main thread; body() is the File.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        // A null or empty destFileName is used as given here, whereas OkGo's FileConvert names the
        // file from the response headers or URL when no name is supplied.
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        if (body == null) throw new IOException("response has no body");
        Progress progress = new Progress(body.contentLength());
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (progress.add(n)) post(progress.snapshot());
            }
            progress.finish();
            post(progress.snapshot());
        } catch (Throwable t) {
            file.delete();
            throw t;
        }
        return file;
    }

    private void post(Progress p) {
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(p));
    }
}
