/*
 * Turns an XML character stream into a normalized character stream by pulling tokens from a
 * Tokenizer and handing out the result through the Reader interface. Each token goes to the
 * processor on top of a stack that holds one entry per open element. The normalizing processor
 * sends inline markup and text to an inline buffer and block-level markup to the block buffer. The
 * space-preserving processor copies each token unchanged into the block buffer. Inline output
 * reaches the block buffer only when a block boundary flushes it, and read hands out only the
 * block buffer.
 */
package xml.util.n11n;

import com.bratator.util.SsfStack;
import com.bratator.util.UTF8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Set;

import util.File;

import xml.util.Tokenizer;

public class Normalizer extends Reader {
	/**
	 * Constructs a <code>Normalizer</code> that reads document content from
	 * <code>InputSteram</code>. All elements wiluld be handled as block
	 * elements
	 * 
	 * @param is
	 * stream to read document content
	 * @param sortAttributes
	 * defines whethet sort attributes or not
	 */
	public Normalizer(final InputStream is, boolean sortAttributes) {
		this(is, File.EOL, Collections.<String>emptySet(), Collections.<String>emptySet(), sortAttributes);
		// This must come after the delegated constructor, which sets the flag to false; with it
		// set, every tag is classified as block.
		considerAllBlock_ = true;
	}
	
	/**
	 * Constructs a <code>Normalizer</code> that reads document content from
	 * <code>InputSteram</code> according to the specified rules.
	 * 
	 * @param is 
	 * stream to read document content
	 * 
	 * @param endl
	 * string that will be used as system specific line separator
	 * 
	 * @param blockElements
	 * set of names of the block elements
	 * 
	 * @param spacePreservingElements
	 * set of names of the space presdrving elements
	 * 
	 * @param sortAttributes
	 * specifies whether or not sort attributes
	 */
	public Normalizer(final InputStream is, String endl, Set<String> blockElements, Set<String> spacePreservingElements, boolean sortAttributes) {
		// The stream is decoded as UTF-8 and buffered before the tokenizer reads it.
		this(endl, blockElements, spacePreservingElements, new BufferedReader(new InputStreamReader(is, UTF8
				.getDecoder())), sortAttributes);
	}	

	/**
	 * Constructs a <code>Normalizer</code> that reads document content from
	 * <code>Reader</code> according to the specified rules.
	 * 
	 * @param endl 
	 * string that will be used as system specific line separator
	 * 
	 * @param blockElements
	 * set of names of the block elements
	 * 
	 * @param spacePreservingElements
	 * set of names of the space presdrving elements
	 * 
	 * @param in
	 * reader containing document content to be normalized
	 * 
	 * @param sortAttributes
	 * specifies whether or not sort attributes
	 */
	public Normalizer(final String endl, Set<String> blockElements, Set<String> spacePreservingElements, Reader in, boolean sortAttributes) {
		blockNormalizer_ = new BlockContentNormalizer(endl);
		inlineNormalizer_ = new InlineContentNormalizer();
		blockElements_ = blockElements;
		spacePreservingElements_ = spacePreservingElements;
		// The stack starts empty, so tokens before the root element are handled by the normalizing
		// processor.
		processorsStack_ = new SsfStack<IXmlEventProcessor>();

		in_ = in;
		tokenizer_ = new Tokenizer();
		tokenizer_.setInput(in_);
		considerAllBlock_ = false;
		st_ = 0;
		sortAttributes_ = sortAttributes;
	}

	@Override
	public int read(final char cbuf[], int off, int len) throws IOException {
		int readBytes = 0;

		// tokenizer reached end of input
		if (st_ == Tokenizer.END_DOCUMENT) {
			// Once the tokenizer has reported the end of the document, later calls only hand out
			// what is still buffered, and return -1 when nothing is left.
			if (blockNormalizer_.lenght() > 0) {
				readBytes += blockNormalizer_.read(cbuf, off + readBytes, len); 
			}
			return readBytes == 0 ? -1 : readBytes;
		}

		try {
			do {
				// The check runs before each token is fetched, so any output beyond what fits
				// stays in the block buffer for the next call.
				if (readBytes >= len)
					return readBytes;

				// The token type is kept in st_ so the loop and later calls can tell when the end
				// of the document was reached.
				switch (st_ = tokenizer_.next()) {
				case Tokenizer.START_TAG:
					processStartTag();
					break;
				case Tokenizer.END_TAG:
					processEndTag();
					break;
				case Tokenizer.EMPTY_TAG:
					processEmptyTag();
					break;
				case Tokenizer.CONTENT:
					processContent();
					break;
				case Tokenizer.ENTITY_REF:
					processEntityRef();
					break;
				default:
					processDefault();
				}

				// Only the block buffer is copied out; len shrinks by the amount copied so later
				// copies get the space that is left.
				if (blockNormalizer_.lenght() > 0) {
					final int rb = blockNormalizer_.read(cbuf, readBytes + off, len);
					readBytes += rb;
					len -= rb;
				}
			} while (st_ != Tokenizer.END_DOCUMENT);

			return readBytes == 0 ? -1 : readBytes;
		} catch (xml.Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	private void processStartTag() throws xml.Exception, IOException {
		final String content = N11nUtils.normalizeTag(tokenizer_.getContent(), sortAttributes_);
		final IXmlEventProcessor nextLevelProcessor = getNextLevelProcessor(content);
		// Processors are compared by identity; a change, such as entering an element listed as
		// space-preserving, writes the start tag straight to the block buffer whatever its block
		// or inline class.
		final boolean preserveSpaceStatusChanged = nextLevelProcessor != getCurrentProcessor();

		if (preserveSpaceStatusChanged) {
			openBlock(content);
		} else {
			getCurrentProcessor().processStartTag(content);
		}
		// The processor for the new element is pushed after the tag is written, so the tag itself
		// is handled with the parent's rules.
		processorsStack_.push(nextLevelProcessor);
	}

	private void processEndTag() throws xml.Exception, IOException {
		final String content = N11nUtils.normalizeEndTag(tokenizer_.getContent());
		final IXmlEventProcessor prevProcessor = processorsStack_.pop();
		// After the pop, the current processor is the parent's; if it differs from the child's,
		// the end tag closes the block opened by the matching start tag.
		final boolean preserveSpaceStatusChanged = prevProcessor != getCurrentProcessor();

		if (preserveSpaceStatusChanged) {
			closeBlock(content);
		} else {
			getCurrentProcessor().processEndTag(content);
		}
	}

	private void processEmptyTag() throws xml.Exception, IOException {
		final String content = N11nUtils.normalizeTag(tokenizer_.getContent(), sortAttributes_);
		getCurrentProcessor().processEmptyTag(content);
	}

	private void processEntityRef() throws IOException {
		final String content = tokenizer_.getContent();
		getCurrentProcessor().processEntityRef(content);
	}

	private void processContent() throws IOException {
		final String content = tokenizer_.getContent();
		getCurrentProcessor().processContent(content);
	}

	private void processDefault() {
		final String content = tokenizer_.getContent();
		getCurrentProcessor().processDefault(content);
	}

	/**
	 * Pending inline text is flushed before the tag so that document order is kept in the block
	 * buffer.
	 */
	private void openBlock(String content) {
		blockNormalizer_.appendContent(inlineNormalizer_.getString());
		blockNormalizer_.appendStartingTag(content);
	}

	private void closeBlock(String content) {
		blockNormalizer_.appendContent(inlineNormalizer_.getString());
		blockNormalizer_.appendEndTag(content);
	}

	@Override
	public void close() throws IOException {
		in_.close();
	}

	/**
	 * An empty stack means the tokenizer is outside the root element, where the normalizing rules
	 * apply.
	 */
	private IXmlEventProcessor getCurrentProcessor() {
		if (processorsStack_.isEmpty()) {
			return NORMALIZING_PROCESSOR;
		}
		return processorsStack_.peek();
	}

	/**
	 * Order matters: a listed space-preserving element wins, then no xml:space text means the
	 * parent's mode is inherited, then the value "preserve" selects preserving, and any other
	 * value selects normalizing.
	 */
	private IXmlEventProcessor getNextLevelProcessor(String content) throws xml.Exception {
		final String elementName = N11nUtils.extractElementTypeFromStartTag(content);
		if (spacePreservingElements_.contains(elementName)) {
			return SPACE_PRESERVING_PROCESSOR;
		}

		// This is a plain substring search over the whole normalized tag, not a parsed attribute
		// lookup.
		if (!N11nUtils.hasXmlSpaceAttribute(content)) {
			return getCurrentProcessor();
		}

		if (PRESERVE_SPACES_ATTRIBUTE_VALUE.equals(N11nUtils.extractSpaceAttributeValue(content))) {
			return SPACE_PRESERVING_PROCESSOR;
		}

		return NORMALIZING_PROCESSOR;
	}

	private boolean isDocumentBody() {
		return processorsStack_.size() > 0;
	}

	private boolean isBlockElement(final String elementName) {
		// With an empty stack the root start tag counts as block, and because processEndTag pops
		// first, so does the root end tag.
		return considerAllBlock_ || blockElements_.contains(elementName) || !isDocumentBody();
	}

	private class NormalizingProcessor implements IXmlEventProcessor {
		@Override
		public void processStartTag(String content) throws xml.Exception {
			final String elementType = N11nUtils.extractElementTypeFromStartTag(content);
			if (isBlockElement(elementType)) {
				openBlock(content);
			} else {
				inlineNormalizer_.appendStartingTag(content);
			}
		}

		@Override
		public void processEndTag(String content) throws xml.Exception {
			// The end tag has had all whitespace removed, so stripping the first two and the last
			// character leaves the name, for example "</ p >" becomes "</p>" and then "p".
			final String elementType = content.substring(2, content.length() - 1);
			if (isBlockElement(elementType)) {
				closeBlock(content);
			} else {
				inlineNormalizer_.appendEndTag(content);
			}
		}

		@Override
		public void processEmptyTag(String content) throws xml.Exception {
			final String elementType = N11nUtils.extractElementTypeFromStartTag(content);
			if (isBlockElement(elementType)) {
				blockNormalizer_.appendContent(inlineNormalizer_.getString());
				blockNormalizer_.appendEmptyTag(content);
			} else {
				inlineNormalizer_.appendEmptyTag(content);
			}
		}

		@Override
		public void processEntityRef(String content) {
			// An entity reference is kept as one unit in the inline buffer, like an empty tag.
			inlineNormalizer_.appendEmptyTag(content);
		}

		@Override
		public void processContent(String content) {
			// Text before or after the root element goes to the block buffer unchanged.
			if (!isDocumentBody()) {
				blockNormalizer_.appendContentAsIs(content);
			} else {
				inlineNormalizer_.appendContent(content);
			}
		}

		@Override
		public void processDefault(String content) {
			if (!isDocumentBody()) {
				blockNormalizer_.appendContentAsIs(content);
			} else {
				inlineNormalizer_.appendEmptyTag(content);
			}
		}
	}

	/**
	 * Start and empty tags reaching this processor have already been normalized by the caller,
	 * while text is copied exactly as read.
	 */
	private class SpacePreservingProcessor implements IXmlEventProcessor {
		@Override
		public void processStartTag(String content) throws xml.Exception {
			out(content);
		}

		@Override
		public void processEndTag(String content) throws xml.Exception {
			out(content);
		}

		@Override
		public void processEmptyTag(String content) throws xml.Exception {
			out(content);
		}

		@Override
		public void processEntityRef(String content) {
			out(content);
		}

		@Override
		public void processContent(String content) {
			out(content);
		}

		@Override
		public void processDefault(String content) {
			out(content);
		}

		private void out(String content) {
			blockNormalizer_.appendContentAsIs(content);
		}
	};

	private interface IXmlEventProcessor {
		void processStartTag(String content) throws xml.Exception;

		void processEndTag(String content) throws xml.Exception;

		void processEmptyTag(String content) throws xml.Exception;

		void processEntityRef(String content);

		void processContent(String content);

		void processDefault(String content);
	}

	private final Reader in_;
	private Tokenizer tokenizer_;
	private int st_;
	private boolean considerAllBlock_;
	private final Set<String> blockElements_;
	private final Set<String> spacePreservingElements_;
	private final BlockContentNormalizer blockNormalizer_;
	private final InlineContentNormalizer inlineNormalizer_;
	/**
	 * Holds one processor per open element; its size is the nesting depth, and isDocumentBody
	 * relies on it being non-empty inside the root.
	 */
	private final SsfStack<IXmlEventProcessor> processorsStack_;
	/**
	 * Each Normalizer has exactly one instance of each processor, which the identity comparisons
	 * in processStartTag and processEndTag depend on.
	 */
	private final IXmlEventProcessor NORMALIZING_PROCESSOR = new NormalizingProcessor();
	private final IXmlEventProcessor SPACE_PRESERVING_PROCESSOR = new SpacePreservingProcessor();

	private boolean sortAttributes_;

	private static final String PRESERVE_SPACES_ATTRIBUTE_VALUE = "preserve";
}
