package com.ez.java.project.reports.inventory.webmodel;

import com.ez.java.project.internal.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

public class LoadWebConfigUtils {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
		/**
		 * Each constant's toString is a mapping file name under DEFAULT_MAPPING_PATH. Its ordinal
		 * is the key in the mappings cache.
		 */
		public static enum ConfigFileType{
			PERSISTENCE {	@Override
							public String toString(){ return "persistence_mapping.xml"; }},
			WEB			{	@Override
							public String toString(){ return "web_mapping.xml"; }},
			WEB_J2EE	{	@Override
							public String toString(){ return "web_mapping_j2ee.xml"; }},
				
			SUN_WEB		{	@Override
							public String toString(){ return "sun-web_mapping.xml"; }},
			FACES		{	@Override
							public String toString(){ return "faces-config_mapping.xml"; }};


			}
		private static final Logger 					L = LoggerFactory.getLogger(LoadWebConfigUtils.class);
		private static final String						DEFAULT_MAPPING_PATH = "com/ez/java/project/reports/inventory/webmodel/mapping/";
		/** Namespaces of web.xml 3.1, persistence.xml 2.1 and faces-config.xml 2.2 (javaee, persistence). */
		private static final String						JCP_NS = "http://xmlns.jcp.org/xml/ns/";
		/** The mappings' namespaces of the same descriptors, before 3.1, 2.1 and 2.2. */
		private static final String						SUN_NS = "http://java.sun.com/xml/ns/";
		
		/**
		 * Resolves the mapping file for the given configuration file type.
		 * 
		 * @param fileType the configuration file type.
		 * @return the URL of the mapping file, or null if it is not found.
		 */
		private static URL getMappingURL(ConfigFileType fileType){
			
			// Looked up through Activator's class loader. The result is null when the resource
			// does not exist.
			return 	Activator.class
							.getClassLoader()
							.getResource(DEFAULT_MAPPING_PATH + 
									fileType.toString());			
		}
		
		/**
		 * Cache from type ordinal to loaded Mapping. A mapping that fails to load is never stored,
		 * so a later call tries again.
		 */
		public static Map mappings = new HashMap();	
		/**
		 * Unmarshall the configuration file
		 * 
		 * @param fileType the configuration file type.
		 * @param fileURL the configuration file.
		 * @return the unmarshalled object, or null.
		 */
		public static Object load(ConfigFileType 	fileType, 	URL	fileURL){
			Object	res 		 = null;
			URL 	mappingURL   = LoadWebConfigUtils.getMappingURL(fileType);
			Mapping mapping 	 = null;			
			if (mappingURL != null) {
				// The result is null when the mapping file is missing or unmarshalling fails.
				mapping = getMappingFor(fileType.ordinal(), mappingURL);
				res		= unmarshall(fileURL, mapping);			
		}else{
				L.error("no mapping found for: {}", fileURL);
			}
			
			return res;
		}

		private static Mapping getMappingFor(int resType, URL mappingUrl) {
			Integer mappingType = new Integer(resType);
			Mapping mapping = null;
			if (!mappings.containsKey(mappingType)) {
				mapping = new Mapping(Activator.class.getClassLoader());
				try {
					// If loading fails, the new, unloaded Mapping is still returned rather than
					// null.
					mapping.loadMapping(mappingUrl);
					mappings.put(mappingType, mapping);
				} catch (MappingException me) {
					L.error("Failed to load mapping url {}", mappingUrl, me);
				} catch (IOException ioe) {
					L.error("Failed to load mapping url {}", mappingUrl, ioe);
				}
			} else {
				mapping = (Mapping) mappings.get(mappingType);
			}
			return mapping;
		}
		
		/**
		 * Unmarshall the xml file using the given mapping.
		 * 
		 * @param inputFileURL URL to xml file
		 * @param mapping the mapping used
		 * @return the result of the unmarshall.
		 */
		public static Object unmarshall(URL inputFileURL, Mapping mapping){
			Object obj = null;
					
					if (inputFileURL == null) {
						L.error("repository is not in classpath!{}",inputFileURL);
						return null;
					}
					
					if (mapping == null) {
						L.error("no mapping for {}", inputFileURL);
						return null;
					}
					try {
		
						Unmarshaller unmarshaller = new Unmarshaller(mapping);
						// Unknown elements and attributes are skipped instead of failing the whole
						// file.
						unmarshaller.setIgnoreExtraElements(true);
						unmarshaller.setIgnoreExtraAttributes(true);
						unmarshaller.setWhitespacePreserve(true);
						unmarshaller.setValidation(false);
						// The mappings bind the elements in the java.sun.com namespaces: the reader hands
						// the handler a jcp.org namespace as the java.sun.com namespace of the same name.
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setNamespaceAware(true);
						XMLFilterImpl reader = new XMLFilterImpl(factory.newSAXParser().getXMLReader()) {
							@Override
							public void startPrefixMapping(String prefix, String uri) throws SAXException {
								super.startPrefixMapping(prefix, sunNamespace(uri));
							}

							@Override
							public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
								super.startElement(sunNamespace(uri), localName, qName, atts);
							}
						};
						UnmarshalHandler handler = unmarshaller.createHandler();
						reader.setContentHandler(handler);
						reader.setErrorHandler(handler);
						// external entities and DTDs are not resolved
						reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		
						// The stream is closed even when unmarshal throws.
						try (InputStream stream = inputFileURL.openStream()) {
							reader.parse(new InputSource(stream));
							obj = handler.getObject();
						}
		
					} catch (Exception e) {
						// Any failure is only logged. The caller receives null.
						L.error("unmarshall(URL, Mapping); file: {}",inputFileURL, e); 
					}
	return obj;
}

		private static String sunNamespace(String uri) {
			return uri.startsWith(JCP_NS) ? SUN_NS + uri.substring(JCP_NS.length()) : uri;
		}
}
