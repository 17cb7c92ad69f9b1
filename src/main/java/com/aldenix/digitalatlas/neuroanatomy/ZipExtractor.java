package com.aldenix.digitalatlas.neuroanatomy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipExtractor
{
	private String zipPath;
	private String targetDir;
	
	/**
	 * Creates the target directory at once, before any extraction.
	 */
	public ZipExtractor(String zipPath,String targetDir)
	{
		this.zipPath = zipPath;
		this.targetDir = targetDir;
		ensureDirectory("");
	}

	private void ensureDirectory(String dirName)
	{
		File tmpFile = new File(targetDir + "/" + dirName);
		if(!tmpFile.isDirectory())
		{
			tmpFile.mkdirs();
		}
	}// end of ensureDirectory(String dirName)

	/**
	 * Resolves both paths canonically so entries with ".." segments or absolute names that land
	 * outside targetDir are detected; the separator suffix stops a sibling such as "dir2" passing
	 * as inside "dir".
	 */
	private boolean isInsideTarget(String entryName) throws IOException
	{
		String basePath = new File(targetDir + "/").getCanonicalPath();
		if(!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		String entryPath = new File(targetDir + "/" + entryName).getCanonicalPath();
		// The second test accepts an entry that resolves to targetDir itself.
		return entryPath.startsWith(basePath) || (entryPath + File.separator).equals(basePath);
	}
	
	/**
	 * Any failure is swallowed, so a broken archive leaves a partial extraction with no signal to
	 * the caller.
	 */
	public void extract()
	{
		ZipInputStream zipInputStream;
		try
		{
			FileInputStream fileInputStream = new FileInputStream(zipPath);
			zipInputStream = new ZipInputStream(fileInputStream);
			ZipEntry zipEntryObj;
			
			while((zipEntryObj = zipInputStream.getNextEntry()) != null)
			{
				// Entries outside the target are skipped rather than aborting the whole archive.
				if(!isInsideTarget(zipEntryObj.getName()))
				{
					zipInputStream.closeEntry();
					continue;
				}
				if( zipEntryObj.isDirectory())
				{
					ensureDirectory(zipEntryObj.getName());
				}
				else
				{
					// Parent directories are made here too, as an archive may have no entries for them.
					new File(targetDir + "/" + zipEntryObj.getName()).getParentFile().mkdirs();
					FileOutputStream fileOutputStream = new FileOutputStream(targetDir + "/" + zipEntryObj.getName());
					byte[] buffer = new byte[8192];
					int bufferDataRead;
					while((bufferDataRead = zipInputStream.read(buffer)) != -1)
					{
						fileOutputStream.write(buffer,0,bufferDataRead);
					}// end of while
					fileOutputStream.close();
					/* close the output file */
					zipInputStream.closeEntry();
					/* closing the zipfile entry once extracted */
				}// end of else
			}// end of while zipEntryObj
			zipInputStream.close();
		}// end of try
		catch(Exception mainException)
		{
			
		}
	}
}
