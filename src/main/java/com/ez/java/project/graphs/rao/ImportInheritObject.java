/*
 * Holds what the RAO classes learn about one structure: its resource, names, package, kind and
 * outer structure, plus the imports, extended classes and implemented interfaces found for it. The
 * add methods append to lists created with the object, and the getters return those same lists, so
 * callers such as ImportsKindRAO change import entries in place.
 */
package com.ez.java.project.graphs.rao;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

public class ImportInheritObject
{
	public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n" + "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	private String name;
	private IResource resource;
	private int kind;
	private String outerName;
	private String pack;
	private String qualifiedName;

	/**
	 * Each add call appends with addAll and nothing removes entries, so adding the same list twice
	 * keeps both copies.
	 */
	private List<ImportsRAO.IntString> imports = new ArrayList<>();
	private List<ExtendsRAO.ExtendedClass> extended = new ArrayList<>();
	private List<ImplementsRAO.ImplementedInterface> implemented = new ArrayList<>();
	private ImportInheritObject outerStructure;

	public ImportInheritObject getOuterStructure()
	{
		return outerStructure;
	}

	public void setOuterStructure(ImportInheritObject outerStructure)
	{
		this.outerStructure = outerStructure;
	}

	public void setName(String newName)
	{
		name = newName;
	}

	public String getName()
	{
		return name;
	}

	public void setOuterClassName(String name)
	{
		outerName = name;
	}

	public String getOuterClassName()
	{
		return outerName;
	}

	public void setResource(IResource res)
	{
		resource = res;
	}

	public IResource getResource()
	{
		return resource;
	}

	/**
	 * res must not be null because equals is called on it; a null stored resource gives false.
	 */
	public boolean equalsResource(IResource res)
	{
		return res.equals(resource);
	}

	public void setKind(int k)
	{
		kind = k;
	}

	public int getKind()
	{
		return kind;
	}

	public void setPackage(String pac)
	{
		pack = pac;
	}

	public String getPackage()
	{
		return pack;
	}

	public void setQualifiedName(String qualifName)
	{
		qualifiedName = qualifName;
	}

	public String getQualifiedName()
	{
		return qualifiedName;
	}

	public void addImports(List<ImportsRAO.IntString> newImports)
	{
		imports.addAll(newImports);

	}

	public List<ImportsRAO.IntString> getImports()
	{
		return imports;
	}

	public void addExtends(List<ExtendsRAO.ExtendedClass> newExtends)
	{
		extended.addAll(newExtends);
	}

	public List<ExtendsRAO.ExtendedClass> getExtended()
	{
		return extended;
	}

	public void addImplements(List<ImplementsRAO.ImplementedInterface> newImplements)
	{
		implemented.addAll(newImplements);
	}

	public List<ImplementsRAO.ImplementedInterface> getImplements()
	{
		return implemented;
	}

	/**
	 * outerStructure is printed through its own toString, so the text nests the full description
	 * of every enclosing structure.
	 */
	@Override
	public String toString()
	{
		return new StringBuilder("ImportInheritObject [extended=").append(extended).append(", implemented=").append(implemented).append(", imports=").append(imports).append(", kind=")
				.append(kind).append(", name=").append(name).append(", outerName=").append(outerName).append(", outerStructure=").append(outerStructure).append(", pack=").append(pack)
				.append(", qualifiedName=").append(qualifiedName).append(", resource=").append(resource).append("]").toString();
	}

	
}
