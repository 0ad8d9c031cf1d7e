package com.talvetec.util.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.objectweb.asm.ClassReader;

/**
 * Stand-in for the class of this name in the maker's utility library, which can't be had. Reads
 * every class file on java.class.path (directories and jars) with ASM and hands each class name in
 * its constant pool to process.
 */
public abstract class ClassScanner {

	/**
	 * Constant pool tag of a class constant.
	 */
	private static final int	CONSTANT_CLASS	= 7;

	public abstract void process(String cname, String constant) throws Exception;

	public ClassLoader getClassLoader(){
		return getClass().getClassLoader();
	}

	public void scan(){
		for(String path : System.getProperty("java.class.path").split(File.pathSeparator)){
			File file = new File(path);
			try{
				if(file.isDirectory()){
					scanDirectory(file);
				}
				else if(file.isFile()){
					try(JarFile jar = new JarFile(file)){
						for(JarEntry entry : Collections.list(jar.entries())){
							if(entry.getName().endsWith(".class")){
								try(InputStream input = jar.getInputStream(entry)){
									scanClass(input);
								}
							}
						}
					}
				}
			}
			catch(Exception exception){
				throw new IllegalArgumentException("Error scanning '" + path + "'", exception);
			}
		}
	}

	private void scanDirectory(File directory) throws Exception{
		for(File file : directory.listFiles()){
			if(file.isDirectory()){
				scanDirectory(file);
			}
			else if(file.getName().endsWith(".class")){
				try(InputStream input = new FileInputStream(file)){
					scanClass(input);
				}
			}
		}
	}

	private void scanClass(InputStream input) throws Exception{
		ClassReader reader = new ClassReader(input);
		String cname = reader.getClassName().replace('/', '.');
		char[] buffer = new char[reader.getMaxStringLength()];
		for(int item = 1; item < reader.getItemCount(); item++){
			// getItem points just past the entry's tag, and is 0 for the unused slot after a long
			// or double.
			int offset = reader.getItem(item);
			if((offset > 0) && (reader.readByte(offset - 1) == CONSTANT_CLASS)){
				process(cname, reader.readUTF8(offset, buffer));
			}
		}
	}
}
