/*
 * Builds a MIME mail with a UTF-8 text part and up to two attachments, then sends it over SMTP
 * with STARTTLS, logging in as the sender. Host and port are read from system properties on every
 * call, so a property set before sendMail applies to that call. Every failure, from address
 * parsing to sending, is caught and returned as a two-element result rather than thrown.
 */
package co.fenvadex.id250t_reader.mail;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.util.Date;
import java.util.Properties;

/**
 * Sends a mail through Gmail's SMTP server with the sender's account. The system properties
 * id250t.smtp.host and id250t.smtp.port put another server in its place.
 */
public class SendGmailManage {
    public static final String HOST_PROPERTY = "id250t.smtp.host";
    public static final String PORT_PROPERTY = "id250t.smtp.port";

    /**
     * @param to      recipients joined by commas
     * @param csvPath a file to attach, or "" for none (likewise pngPath)
     * @return {"OK"} when sent; {"", reason} when not
     */
    public String[] sendMail(String to, String from, String pass, String subject, String body, String csvPath, String pngPath) {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty(HOST_PROPERTY, "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty(PORT_PROPERTY, "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.connectiontimeout", "60000");
        props.put("mail.smtp.timeout", "60000");
        // The sender address is also the login name, with pass as its password; the session asks
        // for them when it authenticates.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from, pass);
            }
        });
        try {
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            // parse splits the comma list, so one malformed address fails the whole send.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            msg.setSubject(subject, "UTF-8");
            msg.setSentDate(new Date());
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, "UTF-8");
            multipart.addBodyPart(text);
            // A path that is null, empty or names no existing file is skipped without error, so
            // the mail goes with fewer attachments; the csv file always comes before the png.
            for (String path : new String[]{csvPath, pngPath}) {
                if (path == null || path.isEmpty() || !new File(path).exists()) continue;
                MimeBodyPart file = new MimeBodyPart();
                file.setDataHandler(new DataHandler(new FileDataSource(path)));
                // The file name is B-encoded as UTF-8 so that non-ASCII names survive in the
                // header.
                file.setFileName(MimeUtility.encodeText(new File(path).getName(), "UTF-8", "B"));
                multipart.addBodyPart(file);
            }
            msg.setContent(multipart);
            Transport.send(msg);
            return new String[]{"OK"};
        } catch (Exception e) {
            e.printStackTrace();
            // When the exception has no message, the reason is the text "null" rather than a null
            // element.
            return new String[]{"", String.valueOf(e.getMessage())};
        }
    }
}
