package com.fenmemex.dmnet;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Drops every CR unit from the written bytes. The width of the unit (1, 2 or 4 bytes) is taken
 * from the encoding's CR byte sequence.
 */
public class RemoveCROutputStream extends FilterOutputStream {

	public RemoveCROutputStream(OutputStream out, DimensionsFileEncoding fileEncoding) {
		super(out);

		this.fileEncoding = fileEncoding;

		crBytes = fileEncoding.getCRbytes();

		if (crBytes.length == 1) {
			impl = new SingleByteFilterCRFromFileImpl();
		} else if (crBytes.length == 2) {
			impl = new DoubleByteFilterCRFromFileImpl();
		} else if (crBytes.length == 4) {
			impl = new QuadByteFilterCRFromFileImpl();
		}

	}

	private DimensionsFileEncoding fileEncoding = null;

	private AddRemoveCRLFFilter impl;
	
	private int[] crBytes;
	
	// ***************************************************************************
    // OutputStream overrides
    // ***************************************************************************

	/**
     * Writes a single byte to the output stream with all CR removed.
     *
     * @param b the byte to be written
     * @throws IOException if an I/O error occurs
     */
    public void write(final int b) throws IOException {
    	// FilterOutputStream routes array writes through write(int), so bulk writes are filtered
    	// too.
    	impl.write(b);
    }
    
    /**
     * Writes all remaining data to the stream and closes it.
     * @throws IOException if an I/O error occurs
     */
    public void close() throws IOException {
    	// The implementation flushes its buffered bytes and then closes the underlying stream.
    	impl.close();
    }
    
    // ***************************************************************************
    // App specific methods
    // ***************************************************************************
	
	private class SingleByteFilterCRFromFileImpl implements AddRemoveCRLFFilter {
			    
		public SingleByteFilterCRFromFileImpl() {
			
		}
		

		/**
	     * Writes a single byte to the output stream with all CR removed.
	     *
	     * @param b - write a byte from the current byte
	     * @throws IOException if an I/O error occurs
	     */
	    public void write(final int b) throws IOException {	    	
	    	// This compares against byte 13 and does not consult crBytes.
	    	if (b != DimensionsFileEncoding.CR) {
	    		out.write(b);
	    	}    	
	    }
	    
	    /**
	     * Closes the output stream with all data is written.
	     * 
	     * @throws IOException if an I/O error occurs
	     */
	    public void close() throws IOException {
       		out.close();
	    }   
	 
	}
	
	/**
	 * Bytes are grouped into pairs aligned to the start of the stream. A pair equal to crBytes is
	 * dropped; a CR that straddles two pairs is written through.
	 */
	private class DoubleByteFilterCRFromFileImpl implements AddRemoveCRLFFilter {
	    
		private int[] buf = new int[2];
		private int no = 0;
	    
	    public DoubleByteFilterCRFromFileImpl() {
	    	no = 0;
	    }
	    
	    /**
	     * Writes a single byte to the output stream with all CR removed.
	     *
	     * @param b - write a byte from input stream to file. CR will be removed
	     * @throws IOException if an I/O error occurs
	     */
    	public void write(final int b) throws IOException {    		
    		// is the buffer full?
   			if (no == 2) {   	            		
   				//  is it CR?
   				twobytes();
   			}
   		
   			// add to buffer
   			buf[no]=b;
   			// A full pair is flushed only when the next byte arrives, so close has to handle the
   			// final pair.
   			no++;
    	}
	    
	    /**
	     * Closes the output stream with all data is written.
	     * 
	     * @throws IOException if an I/O error occurs
	     */
	    public void close() throws IOException {
	    	// was last thing added to array a CR?
    		if (no == 2) {   	            		
    			twobytes();
       		}
    		
    		// After the pair is flushed, at most one odd byte can remain.
    		if (no > 0) {   	            		
        		// there is one byte in buffer
        		out.write(buf[0]);
        		no = 0;
    		}   	       		

       		out.close();
	    }
	    
	    private boolean isCR() {
	    	return (buf[0] == crBytes[0] && buf[1] == crBytes[1]); 	   	    		
	    }
	    
	    private void twobytes() throws IOException {
	    	if (!isCR()) {
       			// write both to output
	    		out.write(buf[0]);
	    		out.write(buf[1]);
	    	}		   			   			
	    	
	    	// empty buffer
	    	no = 0;
	    }		    
	 
	}
	
	/**
	 * Same scheme as the pair filter, in aligned groups of four bytes.
	 */
	private class QuadByteFilterCRFromFileImpl implements AddRemoveCRLFFilter {
	    
		private int[] buf = new int[4];
		private int no = 0;
	    
	    public QuadByteFilterCRFromFileImpl() {
	    	no = 0;
	    }
	    
	    /**
	     * Writes a single byte to the output stream with all CR removed.
	     *
	     * @param b - write a byte from input stream to file. CR will be removed
	     * @throws IOException if an I/O error occurs
	     */
    	public void write(final int b) throws IOException {    		
    		// is the buffer full?
   			if (no == 4) {   	            		
   				//  is it CR?
   				fourbytes();
   			}
   		
   			// add to buffer
   			buf[no]=b;
   			// A full group waits for the next byte or for close before it is checked.
   			no++;
    	}
	    
	    /**
	     * Writes all remaining data to the stream and then closes
	     * the output stream.
	     *
	     * @throws IOException if an I/O error occurs
	     */
	    public void close() throws IOException {
	    	// was last thing added to array a CR?
    		if (no == 4) {   	            		
    			fourbytes();
       		}
    		
    		// Up to three trailing bytes that never formed a full group are written unchanged.
    		if (no > 0) {   	            		
        		// write the bytes left in the buffer
        		out.write(buf[0]);
        		if (no > 1) {
        			out.write(buf[1]);
        			if (no > 2) {
        				out.write(buf[2]);
        			}
        		}
        		no = 0;
    		}   	       		

       		out.close();
	    }
	    
	    private boolean isCR() {
	    	return (buf[0] == crBytes[0] && buf[1] == crBytes[1] && buf[2] == crBytes[2] && buf[3] == crBytes[3]); 	   	    		
	    }
	    
	    private void fourbytes() throws IOException {
	    	if (!isCR()) {
       			// write all four to output
	    		out.write(buf[0]);
	    		out.write(buf[1]);
	    		out.write(buf[2]);
	    		out.write(buf[3]);
	    	}		   			   			
	    	
	    	// empty buffer
	    	no = 0;
	    }		    
	 
	}
	
}
