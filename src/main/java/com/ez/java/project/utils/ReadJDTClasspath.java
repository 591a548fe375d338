/*
 * Parses an Eclipse JDT .classpath XML file with SAX and collects the path of each source and
 * library entry. readModel builds the parser and feeds the file to a fresh ClassPathModel, which
 * acts as the SAX handler and fills its two lists as elements arrive. Callers then read getSources
 * and getLibs. A missing file, a parser that cannot be created, or a parse error all yield a model
 * whose lists are empty.
 */
package com.ez.java.project.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Will read files from .classpath file into given context.
 */
@SuppressWarnings("rawtypes")
public class ReadJDTClasspath
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    ClassPathModel cpm = null;	
    
    /**
     * Reads one fixed .classpath path and prints its source paths, then its library paths.
     */
    public static void main( String[] args)
    {
        String file = "D:\\work\\workspace_callgraph\\izpack\\.classpath";
        ClassPathModel cpm = readModel( new File( file ) );
        System.out.println( cpm.getSources() );
        System.out.println( cpm.getLibs() );
    }
    
    public static ClassPathModel readModel( File file )
    {
        ClassPathModel cpm = new ClassPathModel();
        SAXParser      saxParser = null;
        
        if ( file.exists() )
        {
            try { 
        		SAXParserFactory factory = SAXParserFactory.newInstance();
        		factory.setNamespaceAware (true);
        		factory.setValidating (false);
        		// These three settings stop the parser from loading external general entities,
        		// external parameter entities and external DTDs while it reads the file.
        		factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        		factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        		factory.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        		
                saxParser = factory.newSAXParser();
            } 
            catch (Throwable t) 
            {
                // On failure saxParser stays null, so parsing is skipped and the empty model is
                // returned.
                t.printStackTrace();
            }    
            if ( saxParser != null )
            {
                try {
                    saxParser.parse( file, cpm );
                } catch ( Exception e )
                {
                    // Any parse error discards the entries collected so far, so callers never get
                    // a partial list.
                    cpm.clear();
                }
            }
                
        }
        return cpm;
    }
    
    public static class ClassPathModel extends DefaultHandler
    {
        /**
         * Holds 1 while inside a classpath element and 0 otherwise; classpathentry elements are
         * recorded only while it is 1.
         */
        private int state = 0;
        private List<String> sources = new ArrayList<String>();
        private List<String> libs    = new ArrayList<String>();
        
        
		public void endElement(String uri, String localName, String qName) throws SAXException 
		{
		    // Element names are compared ignoring case, so CLASSPATH and classpath both end the
		    // recording state.
		    if ( localName.equalsIgnoreCase( "classpath" ) )
		        state = 0;
			super.endElement(uri, localName, qName);
		}
		public void startElement(	String uri, String localName, String qName, Attributes attributes	) throws SAXException
		{
		    if ( localName.equalsIgnoreCase( "classpath" ) )
		        state = 1;
		    if ( state==1 && localName.equalsIgnoreCase( "classpathentry" ) )
		    {
		        attributes.getIndex( "src" );
		        int len = attributes.getLength();
		        boolean isSrc = false;
		        boolean isLib = false;
		        String path = null;
		        // Scans every attribute because kind and path may appear in any order; names and
		        // values are matched ignoring case.
		        for ( int i=0; i<len; i++ )
		        {
		            String aName = attributes.getLocalName( i );
		            String aValue = attributes.getValue( i );
		            if ( aName.equalsIgnoreCase( "kind" ) )
		            {
		                if ( aValue.equalsIgnoreCase( "src" ) )
		                    isSrc = true;
		                else
		                if ( aValue.equalsIgnoreCase( "lib" ) )
		                    isLib = true;
		            }
		            if ( aName.equalsIgnoreCase( "path" ) )
		                path = aValue;
		        }
		        // An entry is kept only when it has a path and kind src or lib. For example,
		        // kind="src" path="src/main/java" adds "src/main/java" to sources, while con or
		        // output entries are dropped. Duplicates are kept in document order.
		        if ( path != null )
		        {
		            if ( isSrc )
		                sources.add( path );
		            if ( isLib )
		                libs.add( path );
		        }
		    }
			super.startElement(uri, localName, qName, attributes);
		}
		
		public void clear()
		{
		    sources.clear();
		    libs.clear();
		}
		
        public List<String> getSources(){return sources;}
        public List<String> getLibs(){return libs;}
    }
}
