/*
 * Lazily reads a topic node's title and URL, two UTF strings after its next pointer, and supplies
 * the factory the topic dictionary uses. Contexts and the target id live only in memory; callers
 * set them, and they are never read from the file.
 */
package com.bratator.kb.index.impl.read;

import com.bratator.kb.ITopic;

import java.util.Vector;

public class ReadTopic extends ReadDataObject implements ITopic {

	public ReadTopic(ReadKBIndexFile file, long pointer, long id) {
		super(file, pointer, id);
	}

	public String getTitle() throws Exception {
		if (this.title_ == null)
			init();
		return this.title_;
	}

	public String getUrl() throws Exception {
		if (this.url_ == null)
			init();
		return this.url_;
	}

	public void setContexts(Vector contexts) {
		this.contexts_ = contexts;
	}

	public Vector getContexts() {
		return this.contexts_;
	}

	public void setTargetId(String id) {
		this.targetId_ = id;
	}

	public String getTargetId() {
		return this.targetId_;
	}

	protected void init() throws Exception {
		super.init();
		ReadKBIndexFile indexFile = file();
		this.title_ = indexFile.readUTF();
		// The URL is stored right after the title, so these reads must keep this order.
		this.url_ = indexFile.readUTF();
	}

	public static IReadDataObjectFactory factory() {
		return factory_;
	}

	private String title_ = null;

	private String url_ = null;

	private static IReadDataObjectFactory factory_ = new IReadDataObjectFactory() {
		public ReadDataObject createDataObject(ReadKBIndexFile file,
				long pointer, long id) {
			return new ReadTopic(file, pointer, id);
		}
	};
	
	private Vector contexts_;
	
	private String targetId_;
}
