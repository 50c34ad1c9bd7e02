/*
 * Turns one JavaMail MimeMessage into what the mail screens show: the sender, recipients, subject,
 * dates, read and receipt flags, size, and a body string built from text, HTML and inline-image
 * parts, while recording attachment names and sizes. getMailContent drives the body path.
 * parseMailContent walks the MIME tree recursively: it appends the preferred body part, queues
 * other text parts in partMap, writes inline images under ICON_PATH and rewrites their cid
 * references, and sends every other part to handleAttachment; addPartContent then appends the
 * queued parts if no preferred part was taken. attachments and sizeList stay index-aligned, and
 * callers that pre-register prefixed names in attachmentPartMap or isMap get the matching parts or
 * streams back. Header text goes through decodeMimeText, which chains decodeEncodedWords for
 * several charsets before MimeUtility. isAdd, html and the lists live on the instance across
 * calls, so one instance serves one message.
 */
package com.bramero.vwechat.mail.service;

import android.text.TextUtils;
import android.util.Log;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.app.MyApplication;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.mail.utils.QuotedPrintable;
import com.bramero.vwechat.mail.utils.TranCharsetUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;
import com.rt.BASE64Decoder;
import com.rt.CharacterDecoder;
import com.sun.mail.imap.IMAPFolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * 解析邮件
 */
public class MailReceiver implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Tag for the Logcat output of the parse steps.
     */
    private static final String logTag = MailReceiver.class.getSimpleName();
    private static Pattern ENCODED_WORD_PATTERN = Pattern.compile("=\\?(.+)\\?(B|Q)\\?(.+)\\?=", 34);
    private static final String[] HEADER_NAMES = new String[]{"Subject", "From", "To", "Cc", "Delivered-To"};
    /**
     * Root of the per-user mail files; getFileDir adds the user name below it, and ICON_PATH nests
     * inline images under it.
     */
    private static final String baseDirPath = VWeChatApplication.getInstance().commonDocumentDirPath()+ "/app/Email/";
    public static final String ICON_PATH = baseDirPath + "Icon/";
    /**
     * Joins a prefix to a decoded file name: the attachment index in handleAttachment, e.g.
     * "0_report.pdf", or the message hash for inline images.
     */
    final public static String FILE_NAME_PERFIX = "_";
    // 邮件mime消息对象
    private MimeMessage mimeMessage = null;

    // 需要解析的邮件内容
    private StringBuffer mailContent = new StringBuffer();

    // 邮件正文是否已被添加
    private boolean isAdd;
    // 邮件正文是否为html格式
    private boolean html;

    // 文件附件名集
    private ArrayList<String> attachments = new ArrayList<String>();

    // 用于存放对应与附件名对应的Part
    private Map<String, Part> attachmentPartMap;

    //用于存放对应于附件名的数据流
    private HashMap<String, InputStream> isMap;

    /**
     * Fallback charset for parts whose Content-Type names none. When it is null, parseStream reads
     * GB2312 and decodeMimeText also runs TranCharsetUtil.convert.
     */
    private String charset;

    /**
     * Set through setUid; it is one of the sources hashed to name inline-image files.
     */
    private String uid;

    /**
     * 存储邮件正文部分的MAP，key为Part，value为ContentType
     */
    private HashMap<Part, String> partMap = new HashMap<Part, String>();

    private String contentCharSet;

    /**
     * Leaves mimeMessage null: getMessageID then returns null, and getFrom catches the failure and
     * returns null.
     */
    public MailReceiver() {
    }

    public MailReceiver(MimeMessage mimeMessage) {
        super();
        this.mimeMessage = mimeMessage;
    }

    /**
     * Size of each attachment, at the same index as its name in attachments.
     */
    private ArrayList<Long> sizeList = new ArrayList<Long>();

    /**
     * 记录附件信息，返回是否已取得附件的数据流
     */
    private boolean handleAttachment(Part part) throws Exception {
        // Only parts whose disposition is exactly "attachment" are counted; inline parts and
        // attachments without a file name return false.
        if (part.getDisposition() != null
                && (part.getDisposition()
                .equals(Part.ATTACHMENT))) { // 如果有附件
            String strFileName = part.getFileName(); // 获得附件名
            // 处理多个附件名同名的文件，在附件名字前加序号
            if (strFileName != null) {
                // The prefix is the current list size, so two files both named a.txt become
                // "0_a.txt" and "1_a.txt". The prefix also equals the entry's index in attachments
                // and sizeList.
                strFileName = attachments.size() + FILE_NAME_PERFIX + decodeMimeText(strFileName);
                attachments.add(strFileName);
                // JavaMail reports -1 when the size cannot be determined, and that value is stored
                // as is.
                sizeList.add(Long.valueOf(part.getSize()));
                // The map is only filled for names the caller registered beforehand and only for
                // BodyPart instances. The caller must already know the prefixed name, e.g.
                // "0_a.txt".
                if (attachmentPartMap != null && part instanceof BodyPart
                        && attachmentPartMap.containsKey(strFileName)) {
                    attachmentPartMap.put(strFileName, part);
                }
                // A requested stream returns true. That result climbs out through the multipart
                // loop in parseMailContent and ends the whole walk, so later parts are not
                // visited.
                if (isMap != null && isMap.containsKey(strFileName)) {
                    isMap.put(strFileName, part.getInputStream());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将尚未添加的正文部分追加到邮件内容
     */
    private void addPartContent() throws IOException, MessagingException {
        LogFileUtil.getInstance().log("add part");
        // isAdd means a preferred body part was already appended, and appending the queued
        // alternatives would repeat the body.
        if (isAdd) {
            return;
        } else {
            // partMap is a HashMap, so the queued parts are appended in hash order, not in message
            // order.
            for (Part part : partMap.keySet()) {
                String contentType = partMap.get(part);
                if (part.isMimeType("text/plain")) {
                    // getContent normally yields a String for text/plain. When it yields a raw
                    // stream instead, that stream is decoded with the header charset or the
                    // fallback charset.
                    Object content = part.getContent();
                    if (content instanceof InputStream) {

                        String inCharSet = parseCharset(contentType);
                        if (StringUtils.isEmpty(inCharSet)) {
                            inCharSet = charset;
                        }

                        content = parseStream((InputStream) content, inCharSet);
                    }
                    mailContent.append(content);
                    Log.d(logTag, "Enter addPartContent method.mailContent(text/plain): " + mailContent);

                } else if (part.isMimeType("text/html")) {
                    // Appending any HTML part marks the whole body as HTML for isHtml.
                    html = true;
                    String inCharSet = parseCharset(contentType);
                    if (StringUtils.isEmpty(inCharSet)) {
                        inCharSet = charset;
                    }

                    String str = parseStream(part.getInputStream(), inCharSet);
                    mailContent.append(str);

                    Log.d(logTag, "Enter addPartContent method.mailContent(text/html): " + mailContent);
                }
            }
            LogFileUtil.getInstance().log("add part finish");
        }
    }

    /**
     * 解析邮件<br>
     * 只处理纯文本内容和html文件内容<br>
     * 然后进行拼凑放到邮件内部变量<br>
     *
     * @param preferText 邮件正文是否为纯文本
     */

    private boolean parseMailContent(Part part, boolean preferText) throws Exception {
        LogFileUtil.getInstance().log("parse mail content");
        // The raw Content-Type supplies both the charset and the name check below.
        String contentType = part.getContentType();
        if (part.isMimeType("text/plain") || part.isMimeType("text/html")) {
            // Text parts are queued as fallback body content only until a preferred part has been
            // appended.
            if (!isAdd) {
                partMap.put(part, contentType);
            }

            // A text part whose Content-Type carries a name parameter is never taken as the
            // preferred body. It stays queued for addPartContent and still reaches
            // handleAttachment at the end.
            if (!contentType.contains("name")) {

                boolean isText = false;
                // preferText chooses plain text, otherwise HTML. A message whose top-level type is
                // text/plain takes its plain part, while a multipart/alternative message takes the
                // text/html alternative.
                if (part.isMimeType("text/plain") && preferText) {
                    isText = true;
                }
                boolean isHtml = false;
                //不可能两个都为ture
                if (part.isMimeType("text/html") && !preferText) {
                    isHtml = true;
                }

                if (isText || isHtml) {
                    if (isHtml) {
                        html = true;
                    }
                    // The part leaves the queue so that addPartContent cannot append it a second
                    // time.
                    isAdd = true;
                    partMap.remove(part);
                    String inCharSet = parseCharset(contentType);
                    if (StringUtils.isEmpty(inCharSet)) {
                        inCharSet = charset;
                    }

                    String str = parseStream(part.getInputStream(), inCharSet);
                    mailContent.append(str);

                    Log.d(logTag, "Enter compileMailContent method.mailContent: " + mailContent.toString());
                }
            }


        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart;
            try {
                // If the provider cannot build the multipart, it is rebuilt from the part's raw
                // stream with a generic multipart type.
                multipart = (Multipart) part.getContent();
            } catch (Exception e) {
                multipart = new MimeMultipart(new ByteArrayDataSource(part.getInputStream(), "multipart/*"));
            }
            if (multipart == null) {
                throw new Exception("格式错误");
            }
            int counts = multipart.getCount();
            // Children are walked depth-first in order. The first true result, a requested
            // attachment stream, stops the walk.
            for (int i = 0; i < counts; i++) {
                boolean flag = parseMailContent(multipart.getBodyPart(i), preferText);
                if (flag) {
                    return true;
                }
            }
        } else if (part.isMimeType("image/*")) {
            //自定义内嵌的图片路径
            File dir = new File(ICON_PATH + MailConfigModel.getUserName() + "/");
            String md5 = null;
            // The hash source comes from the UID or the Message-ID. When both are empty, it falls
            // back to the message's UID in its IMAPFolder, and a failed lookup just leaves it
            // empty.
            if (getMessageID() == null) {
                md5 = getMessageID();
            } else {
                md5 = getUid();
            }
            if (StringUtils.isEmpty(md5)) {
                md5 = getMessageID();
            }
            if (StringUtils.isEmpty(md5)) {
                try {
                    md5 = String.valueOf(((IMAPFolder) mimeMessage.getFolder()).getUID(mimeMessage));// 获取的是唯一标识
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If hashing throws, the part's own file name is hashed instead.
            try {
                md5 = CommonUtils.md5(md5);
            } catch (Exception e) {
                md5 = CommonUtils.md5(part.getFileName());
            }
            // The file is named "<hash>_<decoded name>". The same image of the same message always
            // maps to one file, which saveAttachmentFile skips once it exists.
            String fileName = md5 + FILE_NAME_PERFIX + decodeMimeText(part.getFileName());
            saveAttachmentFile(dir, fileName, part.getInputStream());

            String tag = "src=\"cid:";
            String keyword = tag + part.getFileName();
            int index = mailContent.indexOf(keyword);
            String replaceStr = "src=\"file://" + new File(dir, fileName).getAbsolutePath() + "\"";
            // With no match on this file name, the first cid reference of any image is rewritten
            // instead. When the body has no cid reference at all, the image is appended in its own
            // div.
            if (index < 0) {
                index = mailContent.indexOf(tag);
                if (TextUtils.isEmpty(mailContent) || !mailContent.toString().contains(tag)) {
                    mailContent.append("<div><img " + replaceStr + "></div>");
                }

                Log.d(logTag, "Enter compileMailContent method.mailContent(index < 0): " + mailContent.toString());
            } else {
                tag = keyword;
            }
            if (index >= 0) {
                // The search for the closing quote starts after the tag, and the replaced range
                // includes that quote.
                int index2 = mailContent.indexOf("\"", index + tag.length());
                if (index2 > index) {
                    mailContent.replace(index, index2 + 1, replaceStr);
                    Log.d(logTag, "Enter compileMailContent method.mailContent(index >= 0): " + mailContent.toString());
                }
            }
        } else if (part.isMimeType("message/rfc822")) {
            // Attached emails are recorded as attachments and not descended into.
            return handleAttachment(part);
        } else if (part.isMimeType("application/ms-tnef")) {

            // ParseOutlook shares the name list, size list and stream map, so files it extracts
            // join the same index-aligned lists. It writes them under getFileDir.
            ParseOutlook parseOutlook = new ParseOutlook();

            parseOutlook.setAttachmentNames(attachments);
            parseOutlook.setAttachmentSizes(sizeList);
            parseOutlook.setAttachmentStreams(isMap);

            return parseOutlook.parseStream(part.getInputStream(), getFileDir());
        }

        LogFileUtil.getInstance().log("parse mail content finish");
        // Every part not handled above, text parts included, ends at handleAttachment.
        return handleAttachment(part);
    }


    /**
     * Decodes header text such as subjects and file names. It returns the input unchanged when it
     * has no encoded words, and returns whatever was decoded so far if a step throws.
     */
    private String decodeMimeText(String originalTitle) {

        String str = originalTitle;

        try {
            // GBK base64 words are decoded by hand first.
            str = decodeEncodedWords(str, "=?GBK?B?", "GBK");
            // Upper-case charset labels are lowered so that the case-sensitive marker searches
            // that follow match.
            str = str.replace("GB18030?B", "gb18030?B");
            str = str.replace("GB2312?B", "gb2312?B");
            str = str.replace("UTF-8?B", "utf-8?B");
            str = str.replace("UTF-8?Q", "utf-8?Q");
            str = decodeEncodedWords(str, "=?utf-8?B?", "");
            // For Q-encoded UTF-8, the whole string is quoted-printable decoded through
            // QuotedPrintable, and then the encoded-word markers are stripped.
            if (str.contains("=?utf-8?Q?")) {
                str = QuotedPrintable.decodeToString(str.getBytes(), "utf-8");
                str = str.replace("=?utf-8?Q?", "");
                str = str.replace("?=", "");
            }
            // GB18030 words are decoded with the GB2312 charset.
            str = decodeEncodedWords(str, "=?gb18030?B?", "gb2312");
            str = decodeEncodedWords(str, "=?gb2312?B?", "gb2312");

            // MimeUtility decodes any encoded words left over in other charsets; plain text passes
            // through unchanged.
            str = MimeUtility.decodeText(str);
            if (charset == null) {
                str = TranCharsetUtil.convert(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Decodes base64 encoded words that start with the marker last. The UTF-8 marker decodes word
     * by word through MimeUtility; any other marker splits the text and base64-decodes the pieces
     * into encode. Null or empty input comes back as is.
     */
    private String decodeEncodedWords(String mail, String last, String encode) {
        if (mail == null || mail.length() == 0) {
            return mail;

        } else {
            int pos = 0;
            // The UTF-8 mode also accepts the upper-case marker. encode is not used in this mode.
            if (last.equals("=?utf-8?B?")) {
                mail = mail.replace("=?UTF-8?B?", last);
                pos = mail.indexOf(last);
                if (pos < 0) {
                    return mail;
                }

            } else if (!mail.contains(last)) {
                return mail;
            }
            StringBuilder build = new StringBuilder();

            // Example: "Re: =?utf-8?B?SGk=?=!" appends "Re: ", decodes the word through its "?="
            // to "Hi", and then copies the rest "!" in the no-more-words branch, giving "Re: Hi!".
            if (last.equals("=?utf-8?B?")) {
                while (mail.length() > 0) {
                    int indexOf = mail.indexOf("=?utf-8?B?", 0);
                    try {
                        if (indexOf >= 0) {
                            if (indexOf > 0) {
                                build.append(mail.substring(0, indexOf));
                            }
                            int endIndex = mail.indexOf("?=", indexOf);
                            // A word without its "?=" terminator is copied raw and ends the loop.
                            if (endIndex > indexOf) {
                                try {
                                    build.append(MimeUtility.decodeText(mail.substring(indexOf, endIndex + 2)));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    build.append(mail.substring(indexOf, endIndex));
                                }
                                mail = mail.substring(endIndex + 2);

                            } else {
                                build.append(mail.substring(indexOf));
                                break;
                            }
                        } else {
                            // No marker is left, so the remaining text is copied and the loop
                            // ends.
                            if (indexOf == -1) {
                                indexOf = 0;
                            }
                            build.append(mail.substring(indexOf));
                            break;
                        }
                    } catch (Exception e) {
                        LogFileUtil.getInstance().logException(e);
                    }
                }
            } else {
                int endIndex = mail.lastIndexOf("?=");
                if (endIndex > pos) {
                    String suffix = mail.substring(endIndex + 2);
                    build.append(suffix);
                    mail = mail.substring(0, endIndex);
                }


                CharacterDecoder baseDecoder = new BASE64Decoder();
                // With the terminators removed, the text is markers followed by base64 payloads.
                // Example: "=?GBK?B?SGk=?=" becomes "=?GBK?B?SGk="; the marker at 0 moves pos to
                // 8, and the tail "SGk=" goes to BASE64Decoder, whose bytes are read as GBK.
                mail = mail.replace("?=", "");

                while (pos < mail.length()) {
                    int indexOf = mail.indexOf(last, pos);
                    if (indexOf >= 0) {
                        // Text before the first marker is copied undecoded.
                        if (pos == 0) {
                            if (indexOf == 0) {
                                try {
                                    build.append(new String(baseDecoder.decodeBuffer(mail.substring(pos, indexOf)), encode));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    build.append(mail.substring(pos, indexOf));
                                }

                            } else {
                                build.append(mail.substring(pos, indexOf));
                            }
                        } else {
                            try {
                                build.append(new String(baseDecoder.decodeBuffer(mail.substring(pos, indexOf)), encode));
                            } catch (Exception e) {
                                e.printStackTrace();
                                build.append(mail.substring(pos, indexOf));
                            }

                        }
                        // pos skips past the marker to the start of the next payload.
                        pos = last.length() + indexOf;
                    } else {
                        //这时候说明执行到最后了
                        try {
                            build.append(new String(baseDecoder.decodeBuffer(mail.substring(pos, mail.length())), encode));
                        } catch (Exception e) {
                            e.printStackTrace();
                            build.append(mail.substring(pos, indexOf));
                        }

                        break;
                    }
                }
            }

            return build.toString();
        }
    }

    /**
     * 获取邮件发送人
     *
     * @return 返回字符串形式:名称&lt;邮箱地址&gt;
     */
    public String getFrom() {

        // Only the first From address is used, giving "Name<addr>", or "<addr>" when there is no
        // personal name. Any failure, such as a missing From header, is caught and yields null.
        try {
            LogFileUtil.getInstance().log("get from");
            InternetAddress address[] =
                    (InternetAddress[]) mimeMessage.getFrom();
            String from = address[0].getAddress();

            String personal = address[0].getPersonal();

            if (personal == null) {
                personal = "";
            }

            String fullFrom = personal + "<" + from + ">";
            return fullFrom;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param type 收件人类型 to or cc or bcc
     * @return 返回字符串形式，多个用","隔开
     * @throws Exception
     */
    public String getMailAddress(String type) throws Exception {
        LogFileUtil.getInstance().log("get to");
        String mailaddr = "";
        // The type is matched without regard to case; anything other than to, cc or bcc throws.
        String addrType = type.toUpperCase(Locale.CHINA);
        InternetAddress[] address = null;
        if (addrType.equals("TO")) {
            address = (InternetAddress[]) mimeMessage
                    .getRecipients(Message.RecipientType.TO);
        } else if (addrType.equals("CC")) {
            address = (InternetAddress[]) mimeMessage
                    .getRecipients(Message.RecipientType.CC);
        } else if (addrType.equals("BCC")) {
            address = (InternetAddress[]) mimeMessage
                    .getRecipients(Message.RecipientType.BCC);
        } else {
            throw new Exception("Error emailaddr type!");
        }
        if (address != null) {
            for (int i = 0, len = address.length; i < len; i++) {
                // Each address is rendered with toUnicodeString and followed by a comma. The final
                // comma is cut below, and no recipients gives "".
                mailaddr += address[i].toUnicodeString() + ",";
            }
        }
        if (mailaddr.length() > 0) {
            mailaddr = mailaddr.substring(0, mailaddr.length() - 1);
        }
        LogFileUtil.getInstance().log("get to finish");
        return mailaddr;
    }

    /**
     * 获取邮件主题
     *
     * @return 返回解码后的邮件主题，出错时返回空字符串
     */
    public String getSubject() {
        LogFileUtil.getInstance().log("get subject");

        try {
            // A missing subject comes back as null. decodeEncodedWords returns it unchanged, the
            // next replace throws inside decodeMimeText's catch, and null is returned.
            String decodeSubject = decodeMimeText(mimeMessage.getSubject());

            LogFileUtil.getInstance().log("get subject complete");
            return decodeSubject;
        } catch (MessagingException e) {
            LogFileUtil.getInstance().log("get subject exception\n" + e.getMessage());
            return "";
        }
    }

    /**
     * 获取邮件正文内容
     *
     * @return 返回字符串形式，直接为邮件内容
     * @throws Exception
     */
    public String getMailContent() throws Exception {
        // The top-level Content-Type decides whether plain text or HTML is the preferred body.
        boolean preferText = mimeMessage.getContentType().startsWith("text/plain");
        parseMailContent(mimeMessage, preferText);
        // Appends the queued text parts only when no preferred part was found.
        addPartContent();
        partMap.clear();

        String result = mailContent.toString();
        // A raw "<html>" tag marks the body as HTML even when no part set the flag.
        if (result.contains("<html>")) {
            html = true;
        }
        // mailContent is emptied after copying, while isAdd, html, attachments and sizeList keep
        // their values, so one instance parses the body once.
        mailContent.setLength(0);
        return result;
    }

    /**
     * 判断邮件是否已读
     *
     * @return 如果邮件没有被打开，则返回true，否则返回false
     * @throws MessagingException
     */
    public boolean isNew() throws MessagingException {

        boolean isNew = true;
        Flags flags = ((Message) mimeMessage).getFlags();
        Flags.Flag[] flag = flags.getSystemFlags();

        // The message counts as new until the SEEN system flag appears.
        for (int i = 0, len = flag.length; i < len; i++) {
            if (flag[i] == Flags.Flag.SEEN) {
                isNew = false;
                break;
            }
        }

        return isNew;
    }

    /**
     * 获取邮件接收日期
     *
     * @return 返回"yyyy-MM-dd HH:mm:ss"格式的字符串，没有日期时返回"未知"
     * @throws MessagingException
     */
    public String getSentData() throws MessagingException {
        String strSentDate = "未知";

        // Despite the name, this formats the received date. getSentDataLocal uses the sent date,
        // and getSentData(Message) tries the received date and then the sent date.
        Date sentDate = mimeMessage.getReceivedDate();
        if (sentDate != null) {
            strSentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(sentDate);
        }

        return strSentDate;
    }

    /**
     * 获取本地邮件发送时间日期
     *
     * @return 返回"yyyy-MM-dd HH:mm:ss"格式的字符串，没有日期时返回"未知"
     * @throws MessagingException
     */
    public static String getSentDataLocal(Message mimeMessage) throws MessagingException {
        String strSentDate = "未知";

        Date sentDate = mimeMessage.getSentDate();
        if (sentDate != null) {
            strSentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(sentDate);
        }

        return strSentDate;
    }

    /**
     * Must be set before getMailContent, keyed by the prefixed names handleAttachment builds.
     */
    public void setAttachmentPartMap(Map<String, Part> attachmentPartMap) {
        this.attachmentPartMap = attachmentPartMap;
    }

    /**
     * 获取附件名列表
     */
    public ArrayList<String> getAttachments() {
        return attachments;
    }


    /**
     * 设置附件名对应的数据流Map
     */
    public void setIsMap(HashMap<String, InputStream> isMap) {
        // Must be set before getMailContent. A registered name stops the parse once its stream is
        // stored.
        this.isMap = isMap;
    }

    /**
     * 判断邮件是否需要阅读回执
     *
     * @return 如果需要回执返回"true",否则返回"false"
     * @throws MessagingException
     */
    public boolean getReplySign() throws MessagingException {
        boolean replysign = false;

        // The presence of the header is enough, whatever its value.
        String needReply[] = mimeMessage
                .getHeader("Disposition-Notification-To");

        if (needReply != null) {
            replysign = true;
        }

        return replysign;
    }

    /**
     * 获得此邮件的MessageID
     */
    public String getMessageID() throws MessagingException {
        if (mimeMessage == null) {
            return null;
        }
        return mimeMessage.getMessageID();
    }

    /**
     * 获取邮件大小
     */
    public int getSize() {
        // Returns -1 when the size is unknown. If the folder was closed, it is reopened read-only
        // and the size read again.
        int size = -1;
        try {
            size = mimeMessage.getSize();
        } catch (FolderClosedException ex) {
            try {
                mimeMessage.getFolder().open(Folder.READ_ONLY);
                size = mimeMessage.getSize();
            } catch (MessagingException e1) {
                e1.printStackTrace();
            }
        } catch (MessagingException ex) {

        }
        return size;
    }

    /**
     * 获取大小
     */
    public static int getSize(Message message) {
        try {
            // The size is read twice, once for the log and once for the result, and -1 is returned
            // if either read throws.
            LogFileUtil.getInstance().log("get mail size, " + message.getSize());
            return message.getSize();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取字符串的字符编码
     *
     * @param str 待检测的字符串
     * @return 编码格式
     */
    public static String getCharEncode(String str) {
        // Tries a lossless round trip in the order GB2312, GBK, ISO-8859-1, UTF-8, and the first
        // that matches wins, so pure ASCII such as "abc" reports GB2312. "" comes back only when
        // even UTF-8 changes the string.
        try {
            String encode = "GB2312";
            String roundTrip = new String(str.getBytes(encode), encode);
            if (str.equals(roundTrip)) {
                return encode;
            }
        } catch (UnsupportedEncodingException e) {
        }

        try {
            String encode = "GBK";
            String roundTrip = new String(str.getBytes(encode), encode);
            if (str.equals(roundTrip)) {
                return encode;
            }
        } catch (UnsupportedEncodingException e) {
        }

        try {
            String encode = "ISO-8859-1";
            String roundTrip = new String(str.getBytes(encode), encode);
            if (str.equals(roundTrip)) {
                return encode;
            }
        } catch (UnsupportedEncodingException e) {
        }

        try {
            String encode = "UTF-8";
            String roundTrip = new String(str.getBytes(encode), encode);
            if (str.equals(roundTrip)) {
                return encode;
            }
        } catch (UnsupportedEncodingException e) {
        }

        return "";
    }

    /**
     * 根据邮箱用户名做文件夹区分
     *
     * @return 文件夹的绝对路径
     */
    public static String getFileDir() {

        // Creates the per-user directory on first use.
        File f = new File(baseDirPath + MailConfigModel.getUserName() + "/");
        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath();
    }

    private String parseCharset(String contentType) {
        LogFileUtil.getInstance().log("parse chaarset");
        // Strings without "charset" return null, so callers use the fallback charset. The GBK,
        // GB2312/GB18030 and UTF-8 labels are normalized.
        if (!contentType.contains("charset")) {
            return null;
        } else {
            contentType = contentType.toLowerCase();
            if (contentType.contains("gbk")) {
                return "GBK";
            } else if (contentType.contains("gb2312") || contentType.contains("gb18030")) {
                return "GB2312";
            } else if (contentType.contains("utf-8")) {
                return "UTF-8";
            }
            // Example: "text/plain; charset=\"big5\"; format=flowed" becomes "\"big5\";
            // format=flowed" after "charset=", "big5; format=flowed" without the quotes, then
            // "big5".
            String result = contentType.substring(contentType.indexOf("charset") + "charset=".length()).replace("\"", "");
            if (result.contains(";")) {
                result = result.substring(0, result.indexOf(";"));
            }

            return result;

        }
    }

    /**
     * 按指定字符集读取数据流，未指定时使用GB2312
     *
     * @throws IOException
     * @throws MessagingException
     */
    private String parseStream(InputStream inputStream, String defaultCharset) throws IOException, MessagingException {

        LogFileUtil.getInstance().log("parse stream");
        StringBuffer sb = new StringBuffer();

        BufferedReader br = null;
        // A null charset reads as GB2312.
        if (defaultCharset == null) {
            br = new BufferedReader(new InputStreamReader(inputStream, "GB2312"));
        } else {
            br = new BufferedReader(new InputStreamReader(inputStream, defaultCharset));
        }

        String tmp = null;
        // readLine drops line terminators and each line gets "\n" back, so CRLF becomes LF and the
        // last line always ends with a newline.
        while ((tmp = br.readLine()) != null) {
            sb.append(tmp).append("\n");
        }
        LogFileUtil.getInstance().log("parse stream finish");
        Log.d(logTag, "Enter parseInputStream method.str: " + sb.toString());
        return sb.toString();
    }

    /**
     * 获取邮件内容字符编码字符集
     */
    public String getCharset() {
        return charset;
    }

    /**
     * Replaces the buffer that parsing appends to and getMailContent returns.
     */
    public void setMailContent(StringBuffer mailContent) {
        this.mailContent = mailContent;
    }

    /**
     * Only meaningful after getMailContent has run.
     */
    public boolean isHtml() {
        return html;
    }

    public MimeMessage getMimeMessage() {
        return mimeMessage;
    }

    public ArrayList<Long> getSizeList() {
        return sizeList;
    }

    /**
     * 获取接收日期，没有时使用发送日期
     */
    public static String getSentData(Message mimeMessage) throws MessagingException {
        // The received date is preferred and the sent date is the fallback; "未知" is returned when
        // both are missing.
        Date sentDate = mimeMessage.getReceivedDate();
        if (sentDate == null) {
            sentDate = mimeMessage.getSentDate();
        }
        String strSentDate = "未知";
        if (sentDate != null) {
            strSentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(sentDate);
        }

        return strSentDate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator keeps "/a/Icon2/x" from
     * passing as inside "/a/Icon".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Copies input into parentDir/fileName, creating parentDir if needed. It writes to a temporary
     * name first, so the final name appears only after a complete read.
     */
    private void saveAttachmentFile(File parentDir, String fileName, InputStream input) {
        LogFileUtil.getInstance().log("save attachment");
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // 先写入临时文件，完成后再重命名
        File file = new File(parentDir, "temp_" + fileName);
        try {
            // Both the final and the temporary name must resolve inside parentDir; a name such as
            // "../x" is skipped.
            if (!isInsideDir(parentDir, new File(parentDir, fileName)) || !isInsideDir(parentDir, file)) {
                LogFileUtil.getInstance().log("save attachment skipped, invalid file name");
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // An existing final file is reused, so parsing the same message again writes nothing.
        if (new File(parentDir, fileName).exists()) {
            return;
        }
        // Copies in 4 KB chunks.
        byte[] bytes = new byte[4096];
        BufferedOutputStream output = null;
        BufferedInputStream bi = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file));

            bi = new BufferedInputStream(input);
            while (true) {
                int read = bi.read(bytes);
                if (read != -1) {
                    output.write(bytes, 0, read);
                } else {
                    //读取完
                    output.flush();
                    file.renameTo(new File(parentDir, fileName));
                    break;
                }
                // 应用退出时中止写入
                if (MyApplication.getInstance().isDestory()) {
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing bi also closes the caller's input stream that it wraps.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogFileUtil.getInstance().log("save attachment finish");
    }

}
