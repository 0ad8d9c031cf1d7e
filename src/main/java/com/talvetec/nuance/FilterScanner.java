/*
 * Finds concrete Filter subclasses as the inherited scanner reports class names, and adds one
 * prototype instance of each to a shared set.
 */
package com.talvetec.nuance;

import com.talvetec.util.bean.ClassScanner;

import java.lang.reflect.Modifier;
import java.util.Set;

public class FilterScanner extends ClassScanner {

	private Nuance		nuance;
	private Set<Filter>	filters;
	private String		filterClassName;

	public FilterScanner(Nuance nuance, Set<Filter> filters){
		this.nuance = nuance;
		this.filters = filters;
		// Uses the slash-separated form of the class name, because the constant passed to process
		// is compared in that form.
		filterClassName = Filter.class.getName().replace('.', '/');
	}

	@Override
	public void process(String cname, String constant) throws Exception{
		if(filterClassName.equals(constant)){
			Class<?> filterType = getClassLoader().loadClass(cname);
			if(Filter.class.isAssignableFrom(filterType) && !filterType.isInterface()
				&& !Modifier.isAbstract(filterType.getModifiers())){
				try{
					filters.add((Filter)filterType.getConstructor(Nuance.class).newInstance(nuance));
				}
				catch(Exception exception){
					exception.printStackTrace(System.err);
				}
			}
		}
	}
}
