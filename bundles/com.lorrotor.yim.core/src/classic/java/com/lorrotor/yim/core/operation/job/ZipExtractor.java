/*
 * Extracts zip archives into a target directory. One entry point reads an archive file; the other
 * reads a zip stored as an entry inside another zip. Both copy only non-directory entries, and
 * getFile rejects names resolving outside the target and creates parent directories. Progress
 * advances one tick per entry. Cancellation is checked after each entry and raises
 * CancelledException, leaving files already written in place.
 */
package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.CoreTexts;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class ZipExtractor
{
    /**
     * Sets both the copy array size and the output stream buffer size.
     */
    private static final int BUFFER = 2048;

    static void extract(File archive, File targetDir, IProgressMonitor mon)
            throws IOException,
            CancelledException
    {
        // Closed in the finally block on every path. mon.done is reached only when all entries
        // were processed without an exception.
        ZipFile zipFile = new ZipFile(archive, ZipFile.OPEN_READ);
        try
        {
        
        String text = CoreTexts.zipExtractor_extracting;
        
        // Total work equals the archive's entry count, so directory entries also earn a tick even
        // though nothing is written for them.
        mon.beginTask(new StringBuffer(String.valueOf(text)).append(" ") //$NON-NLS-1$
                .append(archive.getName()).toString(), zipFile.size());
        
        Enumeration zipFileEntries = zipFile.entries();
        // Process each entry
        while (zipFileEntries.hasMoreElements())
        {
            // grab a zip file entry
            ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
            
            mon.subTask(new StringBuffer(String.valueOf(text)).append(": ") //$NON-NLS-1$
                    .append(entry.toString()) .toString());
            
            // Extract the entry
            extractEntry(entry, zipFile, targetDir);
            mon.worked(1);
            
            // Checked after the entry is fully written, so a cancel never leaves a partly copied
            // file from this loop.
            if (mon.isCanceled())
            {
                throw new CancelledException();
            }
        }
        
        }
        finally
        {
            zipFile.close();
        }
        mon.done();
    }
    
    static void extract(ZipFile outerFile, ZipEntry entry,
            File targetDir, IProgressMonitor mon)
        throws IOException, CancelledException
    {
        // The nested archive's entry count is unknown up front, so a fixed budget of 500 ticks is
        // used. count-- > 0 stops ticking after 500: entry 500 sees 1 and ticks, and entry 501
        // sees 0 and does not.
        int count = 500;
        
        String text = CoreTexts.zipExtractor_extracting;
        
        mon.beginTask(new StringBuffer(String.valueOf(text)).append(" ") //$NON-NLS-1$
                .append(entry.getName()).toString(), count);
        
        InputStream bis = getInStream(outerFile, entry);
        ZipInputStream zis = new ZipInputStream(bis);
        try
        {
        
        // Reuses the entry parameter as the loop variable. The outer entry is no longer needed
        // once its stream is open.
        for (entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
        {
            mon.subTask(new StringBuffer(String.valueOf(text)).append(": ") //$NON-NLS-1$
                    .append(entry.toString()) .toString());
            extractInnerEntry(entry, zis, targetDir);
                  
            if (count-- > 0)
            {
                mon.worked(1);
            }
            
            if (mon.isCanceled())
            {
                throw new CancelledException();
            }
        }
        
        }
        finally
        {
            // Closing the ZipInputStream also closes the buffered stream over the outer entry.
            zis.close();
        }
        mon.done();
    }

    private static BufferedOutputStream getOutStream(final File destFile) throws FileNotFoundException
    {
        OutputStream fos = new FileOutputStream(destFile);
        return new BufferedOutputStream(fos, ZipExtractor.BUFFER);
    }

    private static InputStream getInStream(ZipFile zipFile, ZipEntry entry) throws IOException
    {
        InputStream is = zipFile.getInputStream(entry);
        return new BufferedInputStream(is);
    }

    private static void copy(final InputStream in, final OutputStream out)  throws IOException
    {
        byte[] data = new byte[BUFFER];
        // Copies in chunks of up to BUFFER bytes until read returns -1. When reading from a
        // ZipInputStream, -1 marks the end of the current entry rather than of the whole stream.
        int currentByte = in.read(data, 0, BUFFER);
        while (currentByte != -1)
        {
            out.write(data, 0, currentByte);
            currentByte = in.read(data, 0, BUFFER);
        }
    }
    
    /**
     * The name is resolved against the target directory and compared canonically with a trailing
     * separator. For target /t, the entry "../x" resolves to /x and is rejected, and a sibling
     * such as /t2 cannot pass the prefix test either.
     */
    private static File getFile(final File destinationDir, final ZipEntry entry) throws IOException
    {
        String currentEntry = entry.getName();
        File result = new File(destinationDir, currentEntry);
        // reject entries that would end up outside the target directory
        String destPath = destinationDir.getCanonicalPath() + File.separator;
        if (!result.getCanonicalPath().startsWith(destPath))
        {
            throw new IOException("Entry is outside of the target directory: " + currentEntry); //$NON-NLS-1$
        }
        File parent = result.getParentFile();
        // create the parent directory structure if needed
        parent.mkdirs();
        return result;
    }

    private static void extractInnerEntry(final ZipEntry entry, final ZipInputStream zis,
            final File targetDir) throws IOException, FileNotFoundException
    {
        // Directory entries write nothing, so empty directories in the archive are not created.
        if (!entry.isDirectory())
        {
            File destFile = getFile(targetDir, entry);
            BufferedOutputStream bos = getOutStream(destFile);
            try
            {
            // Only the stream opened for this file is closed. zis must stay open for the following
            // entries.
            copy(zis, bos);
            bos.flush();
            }
            finally
            {
                bos.close();
            }
        }
    }

    private static void extractEntry(final ZipEntry entry, final ZipFile zipFile,
            final File targetDir) throws IOException, FileNotFoundException
    {
        if (!entry.isDirectory())
        {
            // open the input and output streams
            InputStream bis = getInStream(zipFile, entry);
            // The input stream is opened before the path check, so this finally also closes it
            // when getFile rejects the entry.
            try
            {
            File destFile = getFile(targetDir, entry);
            BufferedOutputStream bos = getOutStream(destFile);
            try
            {
            // write the current file to disk
            copy(bis, bos);
            bos.flush();
            }
            finally
            {
                bos.close();
            }
            }
            finally
            {
                bis.close();
            }
        }
    }

}
