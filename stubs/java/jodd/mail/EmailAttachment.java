// Stand-in for jodd.mail.EmailAttachment of the jodd-mail fork the app was built with: a received
// attachment held in memory.
package jodd.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;

public class EmailAttachment {

    private final String name;
    private final String contentId;
    private final byte[] data;
    private final String contentType;

    public EmailAttachment(String name, String contentId, String contentType, byte[] data) {
        this.name = name;
        this.contentId = contentId;
        this.contentType = contentType;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getContentId() {
        return contentId;
    }

    public int getSize() {
        return data.length;
    }

    public DataSource getDataSource() {
        ByteArrayDataSource source = new ByteArrayDataSource(data, contentType);
        source.setName(name);
        return source;
    }

    public byte[] toByteArray() {
        return data;
    }

    public void writeToFile(File destination) {
        try (OutputStream out = new FileOutputStream(destination)) {
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
