/*
 * Writes test files and shows FileChannel use: copyFile opens both files and passes the streams to
 * copy, which moves the whole source in one channel transfer and closes both channels.
 * persistingMemoryMappedFile maps a file read-write and forces a one-byte change to disk.
 * makeBigFile and makeLotsSmallFiles write 1000-byte blocks from one template, and the first eight
 * bytes of each block carry that block's number.
 */
package org.belletra.java.samples;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.belletra.java.util.General;

public class FileChannelExample {

	public void copyFile(String sourceFileName, String destinationFileName) throws IOException {
		FileInputStream src = new FileInputStream(sourceFileName);
		FileOutputStream dest;
		// If the destination cannot be opened, the source stream is closed before the error is
		// rethrown.
		try {
			dest = new FileOutputStream(destinationFileName);
		} catch (IOException e) {
			src.close();
			throw e;
		}
		copy(src, dest);
	}
	
	public void copy(FileInputStream src, FileOutputStream dest) throws IOException {
	    try {
	         // Get channel for both files
	         FileChannel srcChannel = src.getChannel();
	         FileChannel dstChannel = dest.getChannel();
	         // Copy file contents from source to destination
	         dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
	         // Close the channels
	         srcChannel.close();
	         // Closing these channels also closes the streams they were obtained from.
	         dstChannel.close();
	    } catch (IOException e) {
	      // Report/deal with exceptions
	    	throw e;
	    }
	}
	
  public void persistingMemoryMappedFile()
  {
     try {
        // Create a read-write memory-mapped file
        File file = new File( "filename" );
        FileChannel channel = (new RandomAccessFile( file, "rw" )).getChannel();
        // Maps the whole file, and at least one byte for the write at index 0 below, which grows a
        // new empty file to that byte.
        MappedByteBuffer buf = channel.map( FileChannel.MapMode.READ_WRITE, 0, Math.max(1, (int) channel.size()) );
        // using the buffer
        buf.put(0, (byte) 0xFF);
        // flush the changes and close the channel (which releases the resources)
        buf.force();
        channel.close();
     } catch (IOException exc) {
        // An IOException is passed on to the caller.
        throw new UncheckedIOException(exc);
     }
  }
  


  public void makeBigFile(int size, String filename) throws IOException
  {
     FileOutputStream out = new FileOutputStream( filename );
     final int bufSize = 1000;
     byte[] b = new byte[bufSize];
     // Each position gets the digit i%10, but at positions ending in 99 a newline goes in and the
     // next line starts with a marker: i=99 gives a newline at 99 and +100 then a space at 100 to
     // 104, the digits taken after i has reached 101 and 102.
     for (int i=0; i<bufSize; i++)
     {
    	 if (i%100==99)
    	 {
    		 b[i++] = '\n';
    		 // At i=999 the newline is the last byte, so no marker is written.
    		 if (i<bufSize)
    		 {
    			 b[i++] = '+';
        		 b[i++] = (byte) ('0'+i/100);
        		 b[i++] = (byte) ('0'+i%100/10);
        		 b[i++] = (byte) ('0');
        		 b[i] = ' ';
    		 }
    	 }
    	 else
    	 {
    		 b[i] = (byte) ('0'+i%10);
    	 }
     }
     
     // Each block begins with five digits of i, then 00 and a space, so block 42 begins 0004200;
     // the file length is size*1000 bytes.
     for (int i=0; i<size; i++)
     {
    	 if (i%1000==0) System.out.println(i);
   
		 b[0] = (byte) ('0'+i/10000);
		 b[1] = (byte) ('0'+i%10000/1000);
		 b[2] = (byte) ('0'+i%1000/100);
		 b[3] = (byte) ('0'+i%100/10);
		 b[4] = (byte) ('0'+i%10);
		 b[5] = '0';
		 b[6] = '0';
		 b[7] = ' ';
		 
    	 out.write(b);
     }
     out.close();
  }


  public void makeLotsSmallFiles(int filecount, int size, String prefix) throws IOException
  {
    for (int j=0; j<filecount; j++)
    {
      System.out.println("file "+j);
      // The name is prefix, then j passed through General.makePaddedString with width 5 and fill
      // 0, then .txt.
      FileOutputStream out = new FileOutputStream( prefix+General.makePaddedString(""+j, 5, "0", "")+".txt" );
      final int bufSize = 1000;
      byte[] b = new byte[bufSize];
      for (int i=0; i<bufSize; i++)
      {
        if (i%100==99)
        {
          b[i++] = '\n';
          if (i<bufSize)
          {
            b[i++] = '+';
            b[i++] = (byte) ('0'+i/100);
            b[i++] = (byte) ('0'+i%100/10);
            b[i++] = (byte) ('0');
            b[i] = ' ';
          }
        }
        else
        {
          b[i] = (byte) ('0'+i%10);
        }
      }
      
      for (int i=0; i<size; i++)
      {
       if (i%1000==0) System.out.println(i);
   
       b[0] = (byte) ('0'+i/10000);
       b[1] = (byte) ('0'+i%10000/1000);
       b[2] = (byte) ('0'+i%1000/100);
       b[3] = (byte) ('0'+i%100/10);
       b[4] = (byte) ('0'+i%10);
       b[5] = '0';
       b[6] = '0';
       b[7] = ' ';
     
        out.write(b);
      }
      out.close();
    }
  }
  
  
  /**
   * Makes 50 files of 1,000,000 bytes and 500 of 100,000 bytes; FileOutputStream fails if the
   * directories do not exist.
   */
  public static void main(String arg[])
  {
     try
     {
        (new FileChannelExample()).makeLotsSmallFiles(50, 1000, "c:\\temp\\bigfile\\2\\");
        (new FileChannelExample()).makeLotsSmallFiles(500, 100, "c:\\temp\\bigfile\\3\\");
     } catch (Exception e) {e.printStackTrace();}
  }
  
  
}
