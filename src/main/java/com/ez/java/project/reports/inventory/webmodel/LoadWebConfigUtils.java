package com.ez.java.project.reports.inventory.webmodel;

import com.ez.java.project.internal.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.Unmarshaller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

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
						// external entities and DTDs are not resolved
						unmarshaller.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		
						// The stream is closed even when unmarshal throws.
						try (InputStream stream = inputFileURL.openStream()) {
							obj = unmarshaller.unmarshal(new InputSource(stream));
						}
		
					} catch (Exception e) {
						// Any failure is only logged. The caller receives null.
						L.error("unmarshall(URL, Mapping); file: {}",inputFileURL, e); 
					}
	return obj;
}
}
