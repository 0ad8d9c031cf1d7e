package com.talvetec.util.io.file;

import java.io.File;

/**
 * Stand-in for the class of this name in the maker's utility library, which can't be had.
 */
public class FileUtils {

	// The part of the file name after its last dot.
	public static String getExtension(File file){
		String name = file.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
