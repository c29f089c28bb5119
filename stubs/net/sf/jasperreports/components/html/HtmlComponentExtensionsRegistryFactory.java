/*
 * STAND-IN for JasperReports' HTML component (hc:html, the rich-text control of ad-hoc reports),
 * which no registry serves: it prints the control's HTML source into the report as plain text.
 */
package net.sf.jasperreports.components.html;

import java.io.Serializable;
import java.util.Collections;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.BaseFillComponent;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentCompiler;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.ComponentManager;
import net.sf.jasperreports.engine.component.ComponentsBundle;
import net.sf.jasperreports.engine.component.DefaultComponentManager;
import net.sf.jasperreports.engine.component.DefaultComponentXmlParser;
import net.sf.jasperreports.engine.component.DefaultComponentsBundle;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.component.FillPrepareResult;
import net.sf.jasperreports.engine.component.XmlDigesterConfigurer;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRVerifier;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;
import net.sf.jasperreports.engine.fill.JRTemplatePrintText;
import net.sf.jasperreports.engine.fill.JRTemplateText;
import net.sf.jasperreports.engine.type.RunDirectionEnum;
import net.sf.jasperreports.engine.util.JRTextMeasurerUtil;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;
import net.sf.jasperreports.extensions.SingletonExtensionRegistry;

import org.apache.commons.digester.Digester;

/**
 * Registers the component html of the namespace http://jasperreports.sourceforge.net/htmlcomponent
 * (schema htmlcomponent.xsd beside this file): its htmlContentExpression is filled as a text element
 * of the component element's size.
 */
public class HtmlComponentExtensionsRegistryFactory implements ExtensionsRegistryFactory {

	public ExtensionsRegistry createRegistry(String registryId, JRPropertiesMap properties) {
		DefaultComponentXmlParser parser = new DefaultComponentXmlParser();
		parser.setNamespace("http://jasperreports.sourceforge.net/htmlcomponent");
		parser.setPublicSchemaLocation("http://jasperreports.sourceforge.net/xsd/htmlcomponent.xsd");
		parser.setInternalSchemaResource("net/sf/jasperreports/components/html/htmlcomponent.xsd");
		parser.setDigesterConfigurer(new XmlDigesterConfigurer() {
			public void configureDigester(Digester digester) {
				// Only htmlContentExpression is read here. The scaleType, alignment and
				// clipOnOverflow attributes that JasperReports' own html component accepts are
				// ignored.
				digester.addObjectCreate("*/componentElement/html", HtmlComponent.class);
				digester.addCallMethod("*/componentElement/html/htmlContentExpression", "setHtmlContentExpression", 0);
			}
		});
		DefaultComponentManager manager = new DefaultComponentManager();
		manager.setComponentCompiler(new HtmlCompiler());
		manager.setComponentFillFactory(new ComponentFillFactory() {
			public FillComponent toFillComponent(Component component, JRFillObjectFactory factory) {
				return new FillHtml((HtmlComponent) component);
			}

			public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory) {
				return new FillHtml(((FillHtml) component).component);
			}
		});
		DefaultComponentsBundle bundle = new DefaultComponentsBundle();
		bundle.setXmlParser(parser);
		bundle.setComponentManagers(Collections.<String, ComponentManager> singletonMap("html", manager));
		return new SingletonExtensionRegistry<ComponentsBundle>(ComponentsBundle.class, bundle);
	}

	public static class HtmlComponent implements Component, Serializable {

		private JRExpression htmlContentExpression;

		public JRExpression getHtmlContentExpression() {
			return htmlContentExpression;
		}

		public void setHtmlContentExpression(String text) {
			htmlContentExpression = new JRDesignExpression(text);
		}
	}

	private static class HtmlCompiler implements ComponentCompiler {

		public void collectExpressions(Component component, JRExpressionCollector collector) {
			collector.addExpression(((HtmlComponent) component).getHtmlContentExpression());
		}

		public void verify(Component component, JRVerifier verifier) {
		}

		public Component toCompiledComponent(Component component, JRBaseObjectFactory factory) {
			HtmlComponent compiled = new HtmlComponent();
			compiled.htmlContentExpression = factory.getExpression(((HtmlComponent) component).getHtmlContentExpression());
			return compiled;
		}
	}

	private static class FillHtml extends BaseFillComponent {

		private final HtmlComponent component;

		private String html;

		FillHtml(HtmlComponent component) {
			this.component = component;
		}

		public void evaluate(byte evaluation) throws JRException {
			html = (String) evaluateExpression(component.getHtmlContentExpression(), evaluation);
		}

		public FillPrepareResult prepare(int availableHeight) {
			return FillPrepareResult.PRINT_NO_STRETCH;
		}

		/**
		 * JasperReports' own component renders the evaluated HTML as an image. Here the markup is
		 * measured and printed as a left-to-right text element at the component element's position
		 * and size.
		 */
		public JRPrintElement fill() {
			JRTemplatePrintText text = new JRTemplatePrintText(new JRTemplateText(fillContext.getElementOrigin(),
					fillContext.getDefaultStyleProvider()), elementId);
			text.setX(fillContext.getComponentElement().getX());
			text.setY(fillContext.getElementPrintY());
			text.setWidth(fillContext.getComponentElement().getWidth());
			text.setHeight(fillContext.getComponentElement().getHeight());
			text.setText(html);
			text.setRunDirection(RunDirectionEnum.LTR);
			JRTextMeasurerUtil.getInstance(DefaultJasperReportsContext.getInstance()).measureTextElement(text);
			return text;
		}
	}
}
