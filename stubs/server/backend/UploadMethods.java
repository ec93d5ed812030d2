// Stand-in for the app's backend (the real server can't be had): picture uploads.
package backend;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;

/**
 * org.fda.notice.uploadNoticeImg and org.fda.form.file.base64.upload: the multipart `file` part
 * (the form upload also carries the picture as imgBase64) must be a picture that decodes; it is
 * stored under a new name and its URL is the result.
 */
public class UploadMethods {

    public static void register(Registry registry) {
        registry.add("org.fda.notice.uploadNoticeImg", UploadMethods::noticeImage);
        registry.add("org.fda.form.file.base64.upload", UploadMethods::formImage);
    }

    static Object noticeImage(Call call) throws Reply {
        return store(call, call.file);
    }

    /** The form must exist; the `file` part is taken, else the imgBase64 text. */
    static Object formImage(Call call) throws Reply {
        String id = call.need("id", "表单ID不能为空");
        if (call.store.find("forms", "id", id) == null) {
            throw Reply.fail("表单不存在");
        }
        byte[] bytes = call.file;
        if (bytes == null && call.param("imgBase64") != null) {
            try {
                bytes = Base64.getMimeDecoder().decode(call.param("imgBase64"));
            } catch (IllegalArgumentException e) {
                bytes = null;
            }
        }
        return store(call, bytes);
    }

    private static String store(Call call, byte[] bytes) throws Reply {
        if (bytes == null || bytes.length == 0) {
            throw Reply.fail("请选择要上传的图片");
        }
        String format = null;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                if (reader.read(0) != null) {
                    format = reader.getFormatName().toLowerCase();
                }
                reader.dispose();
            }
        } catch (Exception e) {
            format = null;
        }
        if (format == null) {
            throw Reply.fail("图片格式错误，上传失败");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ("png".equals(format) ? ".png" : ".jpg");
        call.store.putFile(name, bytes);
        return call.fileUrl(name);
    }
}
