package com.bratator.kb.applet.ietm;

import com.bratator.util.BinaryData;
import com.bratator.util.InputStream;

import util.FileBinaryDataImpl;

/**
 * Stream files of the "was" type: the file at the full path, read from the file system.
 */
public class FileStreamFileFactory
	implements IStreamFileFactory
{
	@Override
	public IStreamFile createInstance( final String fullPath )
	{
		return new IStreamFile()
		{
			private InputStream is;

			@Override
			public InputStream getInputStream()
			{
				try
				{
					is = new InputStream( new BinaryData( new FileBinaryDataImpl( fullPath ) ) );
				}
				catch ( Exception e )
				{
					throw new RuntimeException( e.getMessage(), e );
				}
				return is;
			}

			@Override
			public void close()
			{
				if ( is != null )
					is.close();
			}
		};
	}
}
