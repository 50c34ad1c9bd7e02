/*
 * Reads an Outlook TNEF stream and records, for each attachment, a numbered name and its size,
 * descending into nested messages. Results are appended to lists that callers can replace through
 * the setters before calling parseStream. A raw-data stream is recorded only for names the caller
 * has already placed as keys in the stream map.
 */
package com.bramero.vwechat.mail.service;

import com.bramero.vwechat.mail.utils.TranCharsetUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.freeutils.tnef.Attachment;
import net.freeutils.tnef.Message;
import net.freeutils.tnef.TNEFInputStream;

public class ParseOutlook {
	private ArrayList<String> attachmentNames = new ArrayList<String>();
	private ArrayList<Long> attachmentSizes = new ArrayList<Long>();
	private HashMap<String, InputStream> attachmentStreams;
	private void saveAttachments(Message tnef, String savePath, int index) {
		if (savePath.endsWith(File.separator) == false) {
			savePath += File.separator;
		}
		File path = new File(savePath);
		if (path.exists() == false) {
			path.mkdirs();
		}
		try
		{
			List<Attachment> attachments = tnef.getAttachments();
			for (int i = 0; i < attachments.size(); i++)
			{
				Attachment attach = attachments.get(i);

				if (attach.getNestedMessage() != null) {
					saveAttachments(attach.getNestedMessage(), savePath, index);
				} else {
					// A missing filename becomes "attachment" plus index; index enters as 0 and
					// recursion passes it on unchanged, so this gives "attachment0".
					String fileName = savePath + (attach.getFilename() == null ? ("attachment" + index) : attach.getFilename());

					// Everything up to the last '/' is removed, which also drops savePath when it
					// uses '/'; "/sdcard/mail/a.doc" becomes "a.doc".
					if(fileName.lastIndexOf("/")>-1){
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}
					// The name is prefixed with the count of names already listed, so the third
					// attachment "a.doc" becomes "2_a.doc", and repeated filenames stay distinct.
					String name = attachmentNames.size()+"_"+TranCharsetUtil.transcode(fileName);
					attachmentNames.add(name);
					attachmentSizes.add(attach.getRawData().getLength());
					// A stream is stored only when a map is set and already has this exact key.
					if(attachmentStreams != null && attachmentStreams.containsKey(name)) {
						attachmentStreams.put(name, attach.getRawData());
					}
				}
			}
		} catch (Exception e) {
			// An exception ends the loop, but attachments recorded before it stay in the lists.
			e.printStackTrace();
		}
	}

	/**
	 * Always returns true when it returns; errors from reading the TNEF structure propagate to the
	 * caller.
	 */
	public boolean parseStream(InputStream stream, String savePath ) throws Exception {
		TNEFInputStream tnefis = new TNEFInputStream(stream);
		Message tnef = new Message(tnefis);
		int index = 0;
		saveAttachments(tnef, savePath, index);
		return true;
	}

	public void setAttachmentNames(ArrayList<String> attachmentNames) {
		this.attachmentNames = attachmentNames;
	}
	public void setAttachmentStreams(HashMap<String, InputStream> attachmentStreams) {
		this.attachmentStreams = attachmentStreams;
	}
	public void setAttachmentSizes(ArrayList<Long> attachmentSizes) {
		this.attachmentSizes = attachmentSizes;
	}
}
