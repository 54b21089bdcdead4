/*
 * Serves the Ietm Thrift interface for a document tree rooted at ietmPath. It lists addresses from
 * the tree's search.idx, parses index.hhk and a given table-of-contents file into nested Thrift
 * items, opens files inside the tree, and renders HTML to a PDF under the web app's media folder.
 * Parsed trees are converted recursively, parent first, by the private toThrift helpers. getPdf
 * needs setServlet to have been called first.
 */
package com.bratator.kb.applet.ietm;

import com.lowagie.text.DocumentException;
import com.bratator.kb.IAddress;
import com.bratator.kb.KBException;
import com.bratator.kb.KBUtils;
import com.bratator.kb.SvgReplacedElementFactory;
import com.bratator.kb.ietm.cs.Ietm;
import com.bratator.kb.ietm.cs.IetmException;
import com.bratator.kb.ietm.cs.KbAddress;
import com.bratator.kb.ietm.cs.KbIndexItem;
import com.bratator.kb.ietm.cs.KbIndexRef;
import com.bratator.kb.ietm.cs.KbTocItem;
import com.bratator.kb.index.impl.KBSearcher;
import com.bratator.kb.parsers.IndexItem;
import com.bratator.kb.parsers.IndexParser;
import com.bratator.kb.parsers.IndexRef;
import com.bratator.kb.parsers.TocItem;
import com.bratator.kb.parsers.TocParser;
import com.bratator.testing.SequenceGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.thrift.TException;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class IetmImpl
	implements Ietm.Iface
{
	public static final String 	ID_PARAM = "id",
								NAME_PARAM = "Name",
								LOCAL_PARAM = "Local",
								ENCODING = "UTF8",
								MEDIA_URL = "/media/";

	/**
	 * Set through setServlet; getPdf and fromRootDir read the servlet context from it, so they
	 * throw a NullPointerException while it is null.
	 */
	private IetmServlet servlet;

	public void setServlet( IetmServlet servlet )
	{
		this.servlet = servlet;
	}

	public IetmImpl()
	{
	}

	public IetmImpl( File storageDir )
	{
	}

	@Override
	public void shutdown()
		throws TException
	{
	}

	@Override
	public List<KbAddress> getAddresses( String ietmPath )
		throws IetmException, TException
	{
		ArrayList<KbAddress> result = new ArrayList<>();
		try
		{
			KBSearcher searcher = new KBSearcher( ietmPath + "/search.idx" );
			try
			{
				Vector<IAddress> addresses = new Vector<>();
				searcher.enumerateAddresses( addresses );
				for ( IAddress address: addresses )
					result.add( new KbAddress( address.getId(), address.getTitle() ) );
			}
			finally
			{
				// Closed in finally so the searcher is released even when enumeration fails,
				// before the outer catch rewraps the error.
				searcher.close();
			}
		}
		catch ( Exception e )
		{
			// Every failure, unchecked ones included, becomes an IetmException carrying only the
			// original message text.
			throw new IetmException( "kb error: " + e.getMessage() );
		}
		return result;
	}

	@Override
	public KbIndexItem getIndexStructure( String ietmPath )
		throws IetmException, TException
	{
		InputStream is =
			getFileStream( ietmPath, "index.hhk" );
		// getFileStream returns null both for a missing local file and for a path outside
		// ietmPath, and both end up as this same generic error.
		if ( is == null )
			throw new IetmException( "kb error" );
		IndexItem rootItem = null;
		try
		{
			// The parser's leading item is the root of the index tree, converted recursively
			// below.
			rootItem =
				(IndexItem)
					new IndexParser().parse( is ).getLeadingItem();
		}
		catch ( KBException e )
		{
			throw new IetmException( "kb error" );
		}
		finally
		{
			try
			{
				// Close failures are only printed, so a tree that parsed is still returned.
				is.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
		return toThriftIndexItem( rootItem );
	}

	@Override
	public KbTocItem getTocStructure( String ietmPath, String tocFile )
		throws IetmException, TException
	{
		InputStream is =
			getFileStream( ietmPath, tocFile );
		if ( is == null )
			throw new IetmException( "kb error" );
		TocItem rootItem = null;
		try
		{
			rootItem =
				(TocItem)new TocParser().parse( is ).getLeadingItem();
		}
		catch ( KBException e )
		{
			throw new IetmException( "kb error" );
		}
		finally
		{
			try
			{
				is.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
		return
			toThriftKbTocItem( rootItem, 0 );
	}

	public InputStream getFileStream( String ietmPath, String file )
		throws IetmException, TException
	{
		IStreamFile sf = null;
		InputStream is;
		String filePath = ietmPath + "/" + file;
		File target;
		try {
			// Both paths are made canonical before comparing, so a file such as "../x" that
			// resolves outside ietmPath returns null, while "a/../b.htm" under root "docs"
			// resolves to docs/b.htm and passes.
			File base = new File( ietmPath ).getCanonicalFile();
			target = new File( filePath ).getCanonicalFile();
			if ( !target.toPath().startsWith( base.toPath() ) )
				return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Only when ietmPath is exactly ".." is the file opened straight from disk; any other root
		// goes through the "was" factory, which throws a RuntimeException if nothing is registered
		// under that name.
		if ("..".equals(ietmPath)) {
			try {
				is = new FileInputStream( target );
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			sf = StreamFileFactories.getInstance( "was" ).createInstance( filePath );
			is = sf.getInputStream();
		}
		return is;
	}

	@Override
	public void launchFile( String ietmPath, String file )
		throws IetmException, TException
	{
	}

	@Override
	public String getSequenceUid( String uid )
		throws IetmException, TException
	{
		return SequenceGenerator.getNextUid( uid );
	}

	@Override
	public String getPdf( String html )
		throws IetmException, TException
	{
		// getRealPath maps the /media/ URL to a folder of the deployed web app, created if absent
		// so the temp file can go there.
		File mediaPath =
			new File( servlet.getServletContext().getRealPath( MEDIA_URL ) );
		mediaPath.mkdirs();
		File temp = null;
		try
		{
			temp = File.createTempFile( "print", ".pdf", mediaPath );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			return null;
		}
		temp.deleteOnExit();
		FileOutputStream pdf;
		try
		{
			pdf = new FileOutputStream( temp );
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
			return null;
		}

		ITextRenderer renderer = new ITextRenderer();
		renderer.getSharedContext().setReplacedElementFactory(new SvgReplacedElementFactory(renderer.getOutputDevice()));
		renderer.setDocumentFromString( html );
		// layout must run after the document is set and before createPDF writes the pages.
		renderer.layout();

		try
		{
			renderer.createPDF( pdf );
			renderer.finishPDF();
			pdf.close();
		}
		catch ( DocumentException e )
		{
			e.printStackTrace();
			throw new IetmException( "pdf error" );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			throw new IetmException( "pdf error" );
		}
		finally
		{
			try
			{
				pdf.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
		// Returns a web-app-relative URL, such as "/media/print123.pdf" for a temp file named
		// print123.pdf.
		return MEDIA_URL + temp.getName();
	}

	private KbTocItem toThriftKbTocItem( TocItem toc, int rootPathLength )
	{
		KbTocItem ret = new KbTocItem();
		Hashtable<String, String> params = toc.getParams();
		// Params named id, Name and Local fill the typed id, name and href fields, and every
		// param, those three included, is also copied into the params map.
		for ( String key: params.keySet() )
		{
			String val = params.get( key );
			if ( key.equals( ID_PARAM ) )
				ret.id = val;
			else if ( key.equals( NAME_PARAM ) )
				ret.name = val;
			else if ( key.equals( LOCAL_PARAM ) )
				ret.href = val;

			ret.putToParams( key, val );
		}
		// Children are converted depth-first, so the whole subtree exists before the parent is
		// returned.
		ret.children = toThriftTocChildren( toc.getChildren(), rootPathLength );
		return ret;
	}

	private List<KbTocItem> toThriftTocChildren( Enumeration<TocItem> children,
			int rootPathLength )
	{
		ArrayList<KbTocItem>result = new ArrayList<>();

		while ( children.hasMoreElements() )
			result.add( toThriftKbTocItem( children.nextElement(), rootPathLength ) );

		return result;
	}

	private KbIndexItem toThriftIndexItem( IndexItem root )
	{
		return new KbIndexItem(
			root.getCaption(),
			toThriftIndexRefs( root.getIndexRefs() ),
			toThriftIndexChildren( root.getChildren() ) );
	}

	private List<KbIndexItem> toThriftIndexChildren( Enumeration<IndexItem> children )
	{
		ArrayList<KbIndexItem>result = new ArrayList<>();

		while ( children.hasMoreElements() )
			result.add( toThriftIndexItem( children.nextElement() ) );

		return result;
	}

	private List<KbIndexRef> toThriftIndexRefs( Vector<IndexRef> indexRefs )
	{
		ArrayList<KbIndexRef> result =
			new ArrayList<> ( indexRefs.size() );
		// subList over the full range walks every reference in order; each path passes through
		// KBUtils.normalizePath.
		for ( IndexRef ref: indexRefs.subList( 0, indexRefs.size() ) )
			result.add( new KbIndexRef( ref.name, KBUtils.normalizePath( ref.path ) ) );

		return result;
	}

	/**
	 * Strips the first rootPathLength characters of the canonical real path and turns separators
	 * into '/': root "C:\web" (length 6) and real path "C:\web\a\b.htm" give "/a/b.htm".
	 */
	private String fromRootDir( String href, int rootPathLength )
		throws IOException
	{
		File f = new File( servlet.getServletContext().getRealPath( href ) );
		String realPath = f.getCanonicalPath();
		return
			realPath.substring( rootPathLength ).replace( File.separatorChar, '/' );
	}
}
