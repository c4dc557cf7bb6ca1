package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.net.ssl.SSLException;

class MSIMsgBuf
{
	// instance members
	private byte[] mBuf;                 // buffer where message data is accumulated
    private int mSize;                  // size of the buffer in bytes
    private int mCurrBufPos;   // offset to the next available location

	private String encoding;


	private MSIMsgBuf()
	{
		Clear();
	}
	
	OutputStream AllocBuf(int iSize) throws MSTRWebAPIException
	{
		if(mBuf == null)
        {
            int newAlloc = ((iSize / MSI_MSG_BUF_BLOCK_SIZE) + 1) * MSI_MSG_BUF_BLOCK_SIZE; // determine nearest block size
            mBuf = new byte[newAlloc];                                    // allocate
            mSize = newAlloc;                                          // set size accordingly
            mCurrBufPos = iSize;                               // but current data size should just be based on requested amount
        }
        else
        {
            // resize if needed
            if(iSize > mSize - mCurrBufPos)
            {
                int newAlloc = ((iSize / MSI_MSG_BUF_BLOCK_SIZE) + 1) * MSI_MSG_BUF_BLOCK_SIZE; // determine nearest allocation block size
                byte [] pNewBuf = new byte[newAlloc + mSize];                        // allocate new buffer
                System.arraycopy (mBuf, 0, pNewBuf, 0, mSize); // copy of data
                mBuf = pNewBuf;                                   // swap
                mSize += newAlloc;                                // update size accordingly
            }

            mCurrBufPos += iSize;                    // calculate new data size
        }
		
		return new BufWriter(mCurrBufPos - iSize, mCurrBufPos);		
	}

	void Clear()
	{
		mBuf = null;
        mSize = 0;        
        mCurrBufPos = 0;
	}

	byte[] GetBuf()
	{
		return mBuf;
	}

	static MSIMsgBuf getInstance()
	{
		return new MSIMsgBuf();
	}
	
	int GetOffset()
	{
		return mCurrBufPos;
	}
	
	int GetSize()
	{
		return mSize;
	}

	//
	//    Function:
	//        PackElement() - pack an element to the msg buffer
	//    Return
	//        none
	//
	void PackElement(BufferElement pElem) throws MSTRWebAPIException
				{
					
		MSTRWebAPIException e;
					
		if(pElem != null)
		{
	        // realloc request/response data from array
    	    int iSize = pElem.Size();

			if(mBuf == null)
			{
                // first element
                int newAlloc = ((iSize / MSI_MSG_BUF_BLOCK_SIZE) + 1) * MSI_MSG_BUF_BLOCK_SIZE; // determine nearest block size
                mBuf = new byte[newAlloc];                                 // allocate
                mSize = newAlloc;                                          // data size always the end
                mCurrBufPos = 0;                                    // will be incremented in FillBuf method
            }
			
			// resize if needed
			else if((mSize - mCurrBufPos) < (iSize + 1))       // add an end indicator too, because some elements may need this
			{
				int newAlloc = ((iSize / MSI_MSG_BUF_BLOCK_SIZE) + 1) * MSI_MSG_BUF_BLOCK_SIZE; // determine nearest allocation block size
				if (Log.logger.isLoggable(Level.FINEST))
				{
				    Log.logger.logp(Level.FINEST,CLASSNAME,"PackElement","Changed Size of buffer- old:"+mSize+" new:"+(mSize+newAlloc));
				}

				byte [] pNewBuf = new byte[mSize + newAlloc];                         // allocate new buffer

				System.arraycopy(mBuf, 0 ,pNewBuf, 0 , mSize); // copy of data
				mBuf = pNewBuf;                                   // swap
				mSize += newAlloc;                                    // update size accordingly
			}
			 // pack element into Temp.Buffer
			mCurrBufPos = pElem.FillBuf(mBuf, mCurrBufPos);
		}
		else
		{
        	e = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207438),-2147207438);
			Log.logger.logp(Level.SEVERE,CLASSNAME,"PackElement","EXCEPTION",e);
			throw e;
    	 }
	}

    void PackString(String szString) throws MSTRWebAPIException
    {
        // create new buffer element
        StringBufElement sElem = new StringBufElement(szString, resolveEncoding());

        // pack it
        PackElement(sElem);
    }

    void PackBytes(final byte[] buf) throws MSTRWebAPIException
    {
        PackElement(new ByteBufElement(buf));
    }

    int PeekInt() throws MSTRWebAPIException
    {
    	MSTRWebAPIException e;
        if (mCurrBufPos >= mSize || mSize - mCurrBufPos < 4)
        {
            e = new MSTRWebAPIException("Protocol error.  PeekInt failed.  Reason: Buffer too small");
			Log.logger.logp(Level.WARNING, CLASSNAME,"PeekInt","EXCEPTION", e);

			throw e;
		}
		return EndianLib.toInt(mBuf, mCurrBufPos);    
    }

    /**
     * Read the message from the specified input stream
     * @param connection the connection to read from
     * @throws MSTRWebAPIException if any error occurs
     */
	void ReadFromChannel(Connection connection) throws MSTRWebAPIException
	{
		try (ConnectionCloser closer = new ConnectionCloser(connection))
		{
			if (Log.logger.isLoggable(Level.FINEST))
			{
				Log.logger.logp(Level.FINEST,CLASSNAME,"ReadFromChannel","InputStream has been obtained.");
			}
			
			//read header
			ReadHeader(connection, CDSSMsg.HeaderSize);
			byte[] header = mBuf;
			
			//get total size
			int totalSize = EndianLib.toInt(header, 0);
			
			if (Log.logger.isLoggable(Level.FINEST))
			{
			    Log.logger.logp(Level.FINEST,CLASSNAME,"ReadFromChannel","got size = " + totalSize);
			}
			
			if (totalSize > Integer.MAX_VALUE)
			{
			    throw readError("ReadFromChannel", "total size > " + Integer.MAX_VALUE);
			}
			
			if (totalSize <= 0)
			{
			    throw readError("ReadFromChannel", "totalSize is <= 0"); 
			}
			
			// check the cookie to make sure that this connection is still valid
			int iCookie = EndianLib.toInt(header, CDSSMsg.CookieOffset);
			
			if (connection.mConnectionCookie != iCookie)
			{
				// bytes 24-27 of the header contain the cookie from the server,
				// connection.mConnectionCookie holds the cookie from the client
			    String args[] = { String.valueOf(connection.mConnectionCookie), String.valueOf(iCookie) };
				String s = ErrorMsgLib.getAndFormatString(-2147204991, args);
				MSTRWebAPIException e2 = new MSTRWebAPIException(s, -2147204991);
				e2.setNoRetry(false);
				
				Log.logger.logp(Level.SEVERE,CLASSNAME,"ReadFromChannel","EXCEPTION", e2);
				throw e2;
			}
			
			//allocate buffer to be totalSize
			byte buf[] = new byte[totalSize];
			
			// header details were copied by ReadHeader() method.
			copyBuf(header, buf, 0);

			// read the rest of the message.
			read(buf, connection, header.length, totalSize - header.length);
			
			//Now, mBuf will be the one read just now, mCurrBufPos will be 0,
			//mSize will be totalSize 
			mBuf = buf;
			mCurrBufPos = 0;
			mSize = totalSize;
			
			closer.succeeded();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINER))
			{
				Log.logger.logp(Level.FINER,CLASSNAME,"ReadFromChannel","RETURN");
			}
		}
	}
	
	
	/**
     * Read the message header from the specified input stream
     * @param connection the connection to read from
     * @param headerSize the number of header bytes to read
     * @throws MSTRWebAPIException if any error occurs
     */
    void ReadHeader(Connection connection, int headerSize) throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "ReadHeader", "ENTRY", connection);
        }

        try (ConnectionCloser closer = new ConnectionCloser(connection))
        {
            //allocate header size buffer
            byte buf[] = new byte[headerSize];

            // read the message header.
            read(buf, connection, 0, headerSize);

            //Now, mBuf will be the one read just now, mCurrBufPos will be 0,
            //mSize will be headerSize
            mBuf = buf;
            mCurrBufPos = 0;
            mSize = headerSize;

            closer.succeeded();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.logp(Level.FINER, CLASSNAME, "ReadHeader", "RETURN");
            }
        }
    }
    
    /**
     * Read the message without reading header.
     * @param connection the connection to read from
     * @throws MSTRWebAPIException if any error occurs
     */
    void ReadData(Connection connection) throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
                Log.logger.logp(Level.FINER,CLASSNAME,"ReadData","ENTRY",connection);
        }

        try (ConnectionCloser closer = new ConnectionCloser(connection))
        {
            if (Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.logp(Level.FINEST,CLASSNAME,"ReadData","InputStream has been obtained.");
            }
            
            //get total size
            int totalSize = getMessageSize();
            
            if (Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.logp(Level.FINEST,CLASSNAME,"ReadData","got size = " + totalSize);
            }
            
            if (totalSize <= 0)
            {
                throw readError("ReadData", "totalSize is <= 0");
            }
            
            if (totalSize < mSize)
            {
                throw readError("ReadData", "totalSize < " + mSize);
            }
            
            //allocate buffer to be totalSize
            byte buf[] = new byte[totalSize];
            
            copyBuf(mBuf, buf, 0);

            // read the rest of the message.
            read(buf, connection, mSize, totalSize - mSize);
            
            //Now, mBuf will be the one read just now, mCurrBufPos will be 0,
            //mSize will be totalSize 
            mBuf = buf;
            mCurrBufPos = 0;
            mSize = totalSize;
            
            closer.succeeded();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.logp(Level.FINER,CLASSNAME,"ReadData","RETURN");
            }
        }
    }
    
    /**
	 * We have the message size at the first 4 bytes in this message buffer.
	 * @return the message size
	 */
	int getMessageSize()
	{
		return EndianLib.toInt(mBuf, 0);
	}
	
    /**
     * Reads exactly readSize bytes from the connection into buf.
     * @param buf the destination buffer
     * @param connection the connection to read from
     * @param pRead the offset in buf to start writing at
     * @param readSize the number of bytes to read
     * @throws MSTRWebAPIException if any error occurs
     */
    void read(byte[] buf, Connection connection, int pRead, int readSize) throws MSTRWebAPIException
    {
        if (connection == null || (StringUtils.isEmpty(connection.getName())))
        {
            throw new MSTRWebAPIException("Null connection object or connection name");
        }
        
        try (ConnectionCloser closer = new ConnectionCloser(connection))
        {
            InputStream in = connection.getInputStream();

            int amtRead;
            int iSize = 0;
            while (iSize < readSize)
            {
                amtRead = in.read(buf, pRead, readSize - iSize);
    			
                if (amtRead <= 0)
                {
                    throw readError("read", "amtRead is <= 0; amtRead = " + amtRead + ", readSize = " + iSize + ", size = " + readSize + "; " + connection.getName() + ":" + connection.getPort());
                }
                
                iSize += amtRead;
                pRead += amtRead;
            }
			
            closer.succeeded();
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw readError(e, "ReadFromChannel");
        }
        catch (InterruptedIOException e)
        {
            MSTRWebAPIException e1 = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147206497), -2147206497);
            e1.setCause(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "read", "EXCEPTION", e1);
            throw e1;
        }
        catch (IOException e)
        {
            throw readError(e, "ReadFromChannel");
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINER))
            {
                Log.logger.logp(Level.FINER,CLASSNAME,"read","RETURN");
            }
        }
    }

    /**
     * Copies the whole source buffer into the destination buffer.
     * @param srcBuf the buffer to copy from
     * @param destBuf the buffer to copy to
     * @param destPos the offset in destBuf to start at
     * @throws MSTRWebAPIException if the destination buffer is too small
     */
    private void copyBuf(byte[] srcBuf, byte[] destBuf, int destPos) throws MSTRWebAPIException
    {
        try
        {
            int length = srcBuf.length;
            System.arraycopy (srcBuf, 0, destBuf, destPos, length);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            throw readError(e, "ReadFromChannel");
        }
    }

    /**
     * Creates and logs a read error.
     * @param methodName the method to log the error for
     * @param detailMsg the message to log
     * @return the exception
     */
    MSTRWebAPIException readError(String methodName, String detailMsg)
    {
        MSTRWebAPIException e2 = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207423), -2147207423);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, detailMsg, e2);
        return e2;
    }

    /**
     * Creates and logs a read error caused by another exception.
     * @param e the cause
     * @param methodName the method to log the error for
     * @return the exception
     */
    MSTRWebAPIException readError(Exception e, String methodName)
    {
        MSTRMessage msg = new MSTRMessage(-2147207423,null,null);
        MSTRWebAPIException e2 = new MSTRWebAPIException(msg);
        e2.setCause(e);
        Log.logger.logp(Level.SEVERE,CLASSNAME,methodName,"EXCEPTION",e2);
        return e2;
    }
    
    
    
    //
	//    Function:
	//		SendToChannel() - write the current contents of the buffer to the i/o channel
	//    Return
	//        none
	//
	//		Exception is thrown if there is a problem with the i/o connection
	//
	void SendToChannel(Connection connection) throws MSTRWebAPIException
	{
		MSTRMessage msg;

		try (ConnectionCloser closer = new ConnectionCloser(connection))
    	{
			OutputStream outStream = connection.getSocket().getOutputStream();

			if ( outStream == null )
        	{
				msg = new MSTRMessage(-2147207422,null,null);
            	MSTRWebAPIException e = new MSTRWebAPIException(msg);
				Log.logger.logp(Level.SEVERE,CLASSNAME,"SendToChannel","EXCEPTION",e);
				throw e;
			}

			BufferedOutputStream out = new BufferedOutputStream(outStream);

			try(InputStream bin = new ByteArrayInputStream(mBuf, 0, mCurrBufPos))
			{
				bin.transferTo(out);
			}

			out.flush();

			closer.succeeded();
      	}
		catch (InterruptedIOException e)
		{
			msg = new MSTRMessage(-2147206497,null,null);
			MSTRWebAPIException e2 = new MSTRWebAPIException(msg);
			e2.setCause(e);
			Log.logger.logp(Level.SEVERE,CLASSNAME,"SendToChannel","EXCEPTION",e2);  
			throw e2;
		}
		catch (java.io.IOException e)
		{
			MSTRWebAPIException e2;
			if (e instanceof SSLException)
			{
				e2 = new MSTRWebAPIException(e);
			}
			else
			{
				msg = new MSTRMessage(-2147207422,null,null);
				e2 = new MSTRWebAPIException(msg);
			}
			e2.setCause(e);
			Log.logger.logp(Level.SEVERE,CLASSNAME,"SendToChannel","EXCEPTION",e2);  
			throw e2; 
		}
       	catch (NullPointerException e)
		{
			msg = new MSTRMessage(-2147207422,null,null);
			MSTRWebAPIException e2 = new MSTRWebAPIException(msg);
			e2.setCause(e);
			Log.logger.logp(Level.SEVERE,CLASSNAME,"SendToChannel","EXCEPTION",e2);  
			throw e2;

		}
	}


	void SetBuf(byte[] pBuf, int iSize)
	{
		// free existing data
		Clear();

		mBuf = pBuf;
		mSize = iSize;
		mCurrBufPos = 0;
	}

    void setPosition(int iOffset) 
    {
        mCurrBufPos = iOffset;
    }

	byte[] UnPackBinary() throws MSTRWebAPIException
	{
		// get binary data size
    	int iSize = UnPackInt();

        // Avoid reading the data if there's not enough space in the buffer.
    	if (iSize < 0 || mSize - mCurrBufPos < iSize)
    	{
    		MSTRWebAPIException e = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207439), -2147207439);
    		Log.logger.logp(Level.SEVERE,CLASSNAME,"UnPackBinary","EXCEPTION",e);
    		throw e;
    	}

    	byte[] binary = new byte[iSize];
    	System.arraycopy(mBuf,mCurrBufPos,binary,0,iSize);
    	mCurrBufPos += iSize;
    	return binary;
 	}

    int UnPackBinarySize() throws MSTRWebAPIException
    {
    	return PeekInt();
    }

	int UnPackInt() throws MSTRWebAPIException
	{
		int iValue = PeekInt();
    	
		mCurrBufPos += 4; // advance current offset
		
		return iValue;
	}


    String UnPackString() throws MSTRWebAPIException
    {
        String strData = null;
        
        // This can happen when we're near the end of the buffer and we cannot read a complete int
        // to find the size of the string
        if(mCurrBufPos == mSize)
            return "";
        
        int iSize;
        try 
        {
            // get string size
            iSize = UnPackInt();
        } catch (MSTRWebAPIException e) {
            return "";
        }
            
        // Avoid reading the string if there's not enough space in the buffer. Note that there is a trailing 0 terminator
        if(iSize < 0 || mSize - mCurrBufPos < iSize)
        {
            String args[] = { String.valueOf(iSize), String.valueOf(mSize - mCurrBufPos) };
            MSTRWebAPIException e2 = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207439, args), -2147207439);
            Log.logger.logp(Level.SEVERE,CLASSNAME,"UnPackString","EXCEPTION",e2);
            throw e2;
        }
   
        BufferedReader reader = null;
        int iTrailingZeroSize;
        try {
        	String eString = this.resolveEncoding();
            if(iSize < 500000){
            	strData = new String(mBuf, mCurrBufPos, iSize, eString);
            }else{
            	int bufSize = ServerEncoding.estimateCharacters(eString, iSize);                	
                StringBuilder tempBuilder = new StringBuilder(bufSize);
                reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(mBuf, mCurrBufPos, iSize), eString));
                char[] cbuf = new char[100];
                int result = reader.read(cbuf);
                while (result != -1) {                        	
                    // if we are reading less chars, truncate the end part
                    if (result < 100){
                        char[] finalArray = new char[result];
                        System.arraycopy(cbuf, 0, finalArray, 0, result);
                        cbuf = finalArray;
                    }                            
                    tempBuilder.append(cbuf);                            
                    // read more bytes to the buffer
                    result = reader.read(cbuf);                            
                }
                
                strData = tempBuilder.toString();
		    }

	        // size of the trailing 0 in this encoding
	        iTrailingZeroSize = NULL.getBytes(eString).length;
	    } catch (UnsupportedEncodingException e) {
	        // Encoding not supported
	        MSTRWebAPIException e2 = new MSTRWebAPIException(
	          "Encoding not supported: " + this.encoding);
	        Log.logger.logp(Level.SEVERE,CLASSNAME,"UnPackString","EXCEPTION",e2);
	        throw e2;
	    } catch (IOException e) {
	        MSTRWebAPIException e2 = new MSTRWebAPIException(e);
	        Log.logger.logp(Level.SEVERE,CLASSNAME,"UnPackString","EXCEPTION",e2);
	        throw e2;
	    }

        if (reader != null)
        {
            try {
                reader.close();
            } catch (IOException e) {
                MSTRWebAPIException e2 = new MSTRWebAPIException(e);
                Log.logger.logp(Level.SEVERE,CLASSNAME,"UnPackString","EXCEPTION",e2);
                throw e2;
            }
        }

        // finish up by advancing current position past trailing 0
        mCurrBufPos = mCurrBufPos + iSize + iTrailingZeroSize;

        return strData;
    }

    String UnPackWChar() throws MSTRWebAPIException
    {
        String strData = null;
        
        // This can happen when we're near the end of the buffer and we cannot read a complete int
        // to find the size of the string
        if(mCurrBufPos == mSize)
            return "";
        
        int iSize;
        try 
        {
            // get string size
            iSize = UnPackInt();
        } catch (MSTRWebAPIException e) {
            return "";
        }
            
        // Avoid reading the string if there's not enough space in the buffer. 
        // The size is given in two-byte characters
        iSize *= 2;

        if (iSize < 0 || mSize - mCurrBufPos < iSize)
        {
            MSTRWebAPIException e2 =
                new MSTRWebAPIException(
                    ErrorMsgLib.getAndFormatString(
                        -2147207439),
                    -2147207439);
            Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "UnPackWChar",
                "EXCEPTION",
                e2);
            throw e2;
        }

        try
        {
            strData = new String(mBuf, mCurrBufPos, iSize, "UnicodeLittleUnmarked");
        }
        catch (UnsupportedEncodingException e)
        {
            MSTRWebAPIException e2 = new MSTRWebAPIException(
                        "This JDK version does not support little-endian Unicode encoding.");
            Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "UnPackWChar",
                "EXCEPTION",
                e2);
            throw e2;
        }
        
        // finish up by advancing current position past the string
        mCurrBufPos = mCurrBufPos + iSize;            

        return strData;
    }

    private String resolveEncoding()
    {
        String strEncoding = encoding != null ? encoding : "UnicodeLittleUnmarked";
        return strEncoding;
    }

    String getEncoding()
    {
        return encoding;
    }

    void setEncoding(String s) throws MSTRUncheckedException
    {
        encoding = s;
    }

    
    //	Variables

        // should be multiple of possible types that can be sent and received in buffers
    private static final int MSI_MSG_BUF_BLOCK_SIZE = 1024;
        
	private static final String NULL = "\0";
	private static final int MAX_BINARY_SIZE = Integer.MAX_VALUE;
	private static final String CLASSNAME = MSIMsgBuf.class.getName();
	    
	    
	class BufWriter extends java.io.OutputStream
	{
	    int startOffset;
	    int endOffset;
	    int currPos;
	    
	    public BufWriter(int iStart, int iEnd)
	    {
	        startOffset = iStart;
	        endOffset = iEnd;
	        currPos = startOffset;
	    }
	    
	    public void close() 
	    {
	    }

		public void flush() 
        {
	    }
		
		public void write(int b) throws IOException
		{
		    if(currPos + 4 > endOffset)
		    {
				// error buffer not properly sized
				throw new IOException("Buffer not large enough");
		    }
		    else
		    {
		        mBuf[currPos++] = (byte)((b >> 24) & 0xFF);
		        mBuf[currPos++] = (byte)((b >> 16) & 0xFF);
		        mBuf[currPos++] = (byte)((b >> 8) & 0xFF);
		        mBuf[currPos++] = (byte)(b & 0xFF);
		    }
		}
		
		public void write(byte[] bytes) throws IOException
		{
		    int size = bytes.length;
		    if(currPos + size > endOffset)
		    {
				// error buffer not properly sized
				throw new IOException("Buffer not large enough");
		    }
		    else
		    {
		        System.arraycopy(bytes,0,mBuf,currPos,size);
		        currPos += size;
		    }
		}
		
		public void write(byte[] bytes,int iOffset,int iLen) throws IOException
		{
		    if (bytes.length < iLen)
		    {
		        throw new IOException("Length argument larger than array size");
		    }
		    else if (iOffset < 0)
		    {
		        throw new IOException("Negative offset passed in");
		    }
		    else if(currPos + iLen > endOffset)
		    {
				// error buffer not properly sized
				throw new IOException("Buffer not large enough");
		    }
		    else
		    {
		        System.arraycopy(bytes,iOffset,mBuf,currPos,iLen);
		        currPos += iLen;
		    }
		}
	}

	/**
	 * Simple class implementing AutoCloseable for Connections.
	 * It tracks success and closes the connection on close
	 * unless succeeded() was called.
	 */
	private static class ConnectionCloser implements AutoCloseable
	{
		private final Connection mConnection;
		private boolean mSuccess;
		
		protected ConnectionCloser(Connection connection)
		{
			mConnection = connection;
			mSuccess = false;
		}
		
		protected void succeeded()
		{
			mSuccess = true;
		}

		@Override
		public void close()
		{
			if (!mSuccess)
			{
				mConnection.close();
			}
		}
	}
	
	

}
