/*
 * Compiles one W3C XML schema from a classpath resource at construction and checks XML strings
 * against it; a missing resource or a schema that fails to compile makes construction throw
 * AdhocRuntimeException.
 */
package com.melvavio.topreport.adhoc.xml;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * 按classpath中的xsd校验adhoc xml
 */
public class AdhocValidator {

	private static final Log log = LogFactory.getLog(AdhocValidator.class);

	private Schema schema;

	public AdhocValidator(String xsdName) {
		URL xsd = AdhocValidator.class.getClassLoader().getResource(xsdName);
		if (xsd == null) {
			throw new AdhocRuntimeException("xsd not found in classpath: " + xsdName);
		}
		try {
			schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
		} catch (SAXException e) {
			throw new AdhocRuntimeException(e);
		}
	}

	public boolean validate(String xml) {
		try {
			// A fresh Validator is made per call, since a Validator is not thread-safe while the
			// compiled Schema can be shared.
			schema.newValidator().validate(new StreamSource(new StringReader(xml)));
			return true;
		} catch (SAXException e) {
			// Content that breaks the schema yields false with a warning instead of an exception;
			// only read failures are thrown.
			if (log.isWarnEnabled()) {
				log.warn("adhoc xml is invalid: " + e.getMessage());
			}
			return false;
		} catch (IOException e) {
			throw new AdhocRuntimeException(e);
		}
	}
}
