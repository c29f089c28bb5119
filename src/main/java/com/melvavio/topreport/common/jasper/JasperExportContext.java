/*
 * Compiles a JasperReports template from a byte stream, fills it from a JDBC connection and writes
 * it out in the format chosen by a PrinterEnum. The constructor reads the input and compiles at
 * once, so the stream is consumed a single time and each later export call reuses the compiled
 * report. For an XML template, image literals can be rewritten, before compiling, to a servlet URL
 * or to a cached file on disk taken from the image table. An HTML export in ONLINE mode rewrites
 * image sources in the generated markup. A JPEG export renders a PDF, turns its pages into jpg
 * files and streams them back as a zip.
 */
package com.melvavio.topreport.common.jasper;

import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.adhoc.service.ImageService;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpImage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Map;
import java.util.UUID;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFImageWriter;
import org.springframework.util.SerializationUtils;

@Deprecated
public class JasperExportContext {

	/**
	 * Errors are logged here before being rethrown, so callers get both a log entry and an
	 * exception.
	 */
	private static final Log log = LogFactory.getLog(JasperExportContext.class);
	
	/**
	 * Picks the exporter in createExporter. A value with no matching branch leads to an
	 * AdhocException at export time.
	 */
	private PrinterEnum type;
	
	/**
	 * Read fully by compile() during construction and not used afterwards.
	 */
	private InputStream input;
	
	/**
	 * Passed to the fill step on every export. This class never closes it, so the caller owns its
	 * lifetime.
	 */
	private Connection conn;
	
	/**
	 * Steers the image rewrite while compiling. compile() then overwrites it: DEFAULT for XML
	 * templates and ONLINE for serialized reports, which decides whether the HTML rewrite runs.
	 */
	private ImageModeEnum imageMode;
	
	/**
	 * Stays true unless deserialization of the input succeeds.
	 */
	private boolean isXmlTemplate = true;
	
	private JasperReport report;
	
	private JasperPrint printer;
	
	/**
	 * Prefix for the image servlet URLs built in both rewrite passes.
	 */
	private String contextPath;

	public JasperExportContext(PrinterEnum type, InputStream input,
			Connection conn, ImageModeEnum imageMode, String contextPath) {
		super();
		this.type = type;
		this.input = input;
		this.conn = conn;
		this.imageMode = imageMode;
		this.contextPath = contextPath;
		// Compiling here means a bad template fails the constructor with a RuntimeException, not a
		// later export call.
		compile();
	}
	
	/**
	 * 处理替换表达式中使用的图片对应的文件
	 */
	private File refreshDbImage(String dbImageName) throws Exception{
		// Returns null when the name is not in the image table, and compile() then keeps the
		// expression as written.
		File imageFile = null;
		ImageService imageService = ImageService.getInstance();
		TRpImage bean = imageService.findByName(dbImageName);
		if(bean != null){
			// Cached copies are named id + createTime + "." + suffix inside TMP_DIR, for example
			// id a7, createTime 5, suffix png gives a75.png. Paths are joined by plain
			// concatenation, so TMP_DIR needs a trailing separator.
			IOFileFilter filter = FileFilterUtils.prefixFileFilter(bean.getId());
			String[] f = new File(ReportConfigUtils.TMP_DIR).list(filter);
			boolean isRecreate = true;
			// Only the first file with the id prefix is checked. If its name no longer ends with
			// the current createTime and suffix, the stored image changed, so the stale copy is
			// deleted and rewritten.
			if(f.length >0){
				if(f[0].endsWith(bean.getCreateTime() + "." + bean.getSuffix())){
					imageFile = new File(ReportConfigUtils.TMP_DIR + f[0]);
					isRecreate = false;
				}else{
					new File(ReportConfigUtils.TMP_DIR + f[0]).delete();
				}
			}
			if(isRecreate){
				InputStream in = null;
				OutputStream out = null;
				try{
					imageFile = new File(ReportConfigUtils.TMP_DIR + bean.getId() + bean.getCreateTime() +"."+ bean.getSuffix());
					// The blob content is copied into the new file. Both streams are closed in
					// finally, even when the copy fails.
					imageFile.createNewFile();
					in = bean.getContent().getBinaryStream();
					out = new BufferedOutputStream(new FileOutputStream(imageFile));
					IOUtils.copy(in, out);
				}catch(Exception e){
					throw e;
				}finally{
					if(in != null){
						try{
							in.close();
						}catch(IOException e){
							throw e;
						}
					}
					if(out != null){
						try{
							out.close();
						}catch(IOException e){
							throw e;
						}
					}
				}
			}
		}
		return imageFile;
	}
	
	/**
	 * 通过字节流获得一个编译好的jasper报表对象
	 */
	private void compile() {
		InputStream in = null;
		try{
			// The whole input is buffered so the same bytes can be tried first as a serialized
			// report and then as XML.
			byte[] bytes = IOUtils.toByteArray(input);
			try{
				// A successful Java deserialization means the input was already compiled. Any
				// failure falls through to treating the bytes as jrxml.
				report = (JasperReport) SerializationUtils.deserialize(bytes);
				isXmlTemplate = false;
			}catch(Exception e){
				if (imageMode != ImageModeEnum.DEFAULT) {
					String jrxml = new String(bytes, "utf-8");
					StringBuffer sb = new StringBuffer();
					// Only image expressions that are a single double-quoted string literal match
					// this marker. Computed expressions are left untouched.
					String sstr = "<imageExpression><![CDATA[\"";
					int from = 0;
					int end = -1;
					int cur = jrxml.indexOf(sstr);
					String lstr = "\"]]></imageExpression>";
					int slen = sstr.length();
					int llen = lstr.length();
					while (cur > -1) {
						end = jrxml.indexOf(lstr, cur + slen);
						String imageExpr = jrxml.substring(cur + slen, end);
						//如果是一个URL则直接通过
						if (imageExpr.startsWith("http://")) {
							// URLs are copied through up to the closing marker unchanged. Setting
							// from = end then copies the marker with the next chunk.
							sb.append(jrxml.substring(from, end));
						} else {
							sb.append(jrxml.substring(from, cur + slen));
							// The file name is taken after the last backslash, or else the last
							// slash. For images\logo.png that gives logo.png, and a bare name
							// gives tag -1+1 = 0.
							int tag = imageExpr.lastIndexOf("\\");
							if (tag < 0)
								tag =  imageExpr.lastIndexOf("/");
							tag++;
							String imageName = imageExpr.substring(tag);
							File imageFile = refreshDbImage(imageName);
							String newImageUrl = null;
							if(imageFile == null){
								// not in the image table (an https or classpath image): kept as written
								newImageUrl = imageExpr;
							}else if(imageMode == ImageModeEnum.ONLINE){
								ImageService imageService = ImageService.getInstance();
								TRpImage bean = imageService.findByName(imageName);
								// ONLINE points the report at the servlet by image id, for example
								// contextPath + "/adhoc/image.do?id=a7".
								newImageUrl = contextPath + "/adhoc/image.do?id=" + bean.getId();
							}else if(imageMode == ImageModeEnum.DISK){
								// Backslashes are doubled because the path is put back inside a
								// Java string literal in the expression. C:\tmp\a75.png becomes
								// C:\\tmp\\a75.png.
								newImageUrl = imageFile.getAbsolutePath().replaceAll("\\\\","\\\\\\\\");
							}
							sb.append(newImageUrl);
						}
						from = end;
						// The search resumes after the closing marker, so each expression is
						// visited once.
						cur = jrxml.indexOf(sstr, end + llen);
					}
					sb.append(jrxml.substring(from));
					in = new ByteArrayInputStream(sb.toString()
							.getBytes("utf-8"));
				}else{
					in = new ByteArrayInputStream(bytes);
				}
				report = JasperCompileManager.compileReport(in);	
			}
		}catch(Exception e){
			if (log.isErrorEnabled()) {
				log.error("export jasper report ERROR:", e);
			}
			throw new RuntimeException("export jasper report ERROR:", e);
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(IOException e){
					throw new RuntimeException("export jasper report ERROR:", e);
				}
			}
		}
		// Runs only when compile succeeded. It sets the mode that exportByJasperPrinter checks for
		// the HTML rewrite.
		imageMode =isXmlTemplate?ImageModeEnum.DEFAULT:ImageModeEnum.ONLINE;
	}
	
	/**
	 * 填充模板
	 */
	private JasperPrint createPrinter(Map<String, Object> params) throws JRException {
		return JasperFillManager.fillReport(report, params, conn);
	}
	
	/**
	 * 通过JasPer的打印对象打印报文
	 */
	private void exportByJasperPrinter(JRExporter exporter,JasperPrint print,
			OutputStream output) throws AdhocException {
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, output);
		try {
			exporter.exportReport();
		} catch (JRException e) {
			if(log.isErrorEnabled())
				log.error("export report ERROR:",e);
			throw new AdhocException(e);
		}
	}
	
	private JRExporter createExporter(){
		Object o = null;
		// The branches return null for any other type, including null, and the caller turns that
		// into an AdhocException.
		if(type == PrinterEnum.HTML){
			o = new JRHtmlExporter();
			((JRExporter)o).setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN,false);
		}else if(type == PrinterEnum.PDF){
			o = new JRPdfExporter();
		}else if(type == PrinterEnum.XLS){
			o = new JRXlsExporter();
		}else if(type == PrinterEnum.CSV){
			o = new JRCsvExporter();
			// The CSV encoding comes from configuration and is not fixed in code.
			String csvCharset = ReportConfigUtils.getConfiguration().getString("adhoc.print.csv.charset");
			((JRExporter)o).setParameter(JRCsvExporterParameter.CHARACTER_ENCODING, csvCharset);
		}else if(type == PrinterEnum.RTF){
			o = new JRRtfExporter();
		}else if(type == PrinterEnum.TXT){
			o = new JRTextExporter();
		}else if(type == PrinterEnum.DOCX){
			o = new JRDocxExporter();
		}else if(type == PrinterEnum.JPEG){
			// JPEG uses the PDF exporter because handleImageExport rasterizes the PDF pages
			// afterwards.
			o = new JRPdfExporter();
		}
		return (JRExporter)o;
	}
	
	public void exportByJasperPrinter(OutputStream output,JasperPrint printer,Map<String, Object> params) throws Exception{
		JRExporter exporter = createExporter();
		if(exporter != null){
			if (imageMode == ImageModeEnum.ONLINE && type == PrinterEnum.HTML) {
				// The full HTML is buffered in memory so its img tags can be rewritten before
				// anything reaches the caller's stream.
				ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
				exportByJasperPrinter(exporter, printer, tmpOut);
				try {
					tmpOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String tmpHtml = new String(tmpOut.toByteArray(), "UTF-8");
				StringBuffer sb = new StringBuffer();
				int fromCursor = 0;
				String imgSearch = "<img src=\"";
				int slen = imgSearch.length();
				int imgIndex = tmpHtml.indexOf(imgSearch);
				while (imgIndex > -1) {
					int imgEndIndex = tmpHtml.indexOf("\"", imgIndex + slen);
					String srcContent = tmpHtml.substring(imgIndex + slen, imgEndIndex);
					// Sources starting with http are kept. Others become a servlet lookup by file
					// name, for example src="report_files\img_0_0_1" becomes
					// contextPath/adhoc/image.do?name=img_0_0_1.
					if (srcContent.startsWith("http")) {
						sb.append(tmpHtml.substring(fromCursor, imgEndIndex));
					} else {
						sb.append(tmpHtml.substring(fromCursor, imgIndex + slen))
							.append(contextPath).append("/adhoc/image.do?name=");
						int spIndex = srcContent.lastIndexOf("\\");
						if (spIndex < 0)
							spIndex =  srcContent.lastIndexOf("/");
						spIndex++;
						String imageName = srcContent.substring(spIndex, srcContent.length());
						sb.append(imageName);
					}
					// The cursor stops at the closing quote, so the quote and the rest of the tag
					// are copied with the next chunk.
					fromCursor = imgEndIndex;
					imgIndex = tmpHtml.indexOf(imgSearch, fromCursor);
				}
				sb.append(tmpHtml.substring(fromCursor));
				ByteArrayInputStream tmpIn = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
				try {
					IOUtils.copy(tmpIn, output);
				} catch (IOException e) {
					e.printStackTrace();
				}
				finally {
					try {
						tmpIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return;
			}
			if(type == PrinterEnum.JPEG){
				handleImageExport(exporter, printer, output);
			}else{
				exportByJasperPrinter(exporter, printer, output);
			}
		}else{
			if(log.isErrorEnabled()){
				log.error("init jasper exportor Failed.");
			}
			throw new AdhocException("init jasper exportor Failed.");
		}
	}
	
	/**
	 * 处理导出图片的函数
	 */
	private void handleImageExport(JRExporter exporter,JasperPrint printer,OutputStream output) throws AdhocException{
		// A random UUID names the temporary PDF, the page folder and the zip, so concurrent
		// exports do not share files.
		String seed = UUID.randomUUID().toString();
		String tmpName = ReportConfigUtils.TMP_DIR + seed + ".pdf";
		File tmpPdfFile = new File(tmpName);	
		String destFolderStr =  ReportConfigUtils.TMP_DIR + seed;
		File destFolder = new File(destFolderStr);
		destFolder.mkdirs();
		if(tmpPdfFile.exists()){
			tmpPdfFile.delete();
		}
		OutputStream tmpOutput = null;
		try{
			tmpPdfFile.createNewFile();
			tmpOutput = new BufferedOutputStream(new FileOutputStream(tmpPdfFile));
			// On failure, the partial PDF and the empty folder are removed before the error is
			// rethrown.
			exportByJasperPrinter(exporter, printer, tmpOutput);
		}catch(Exception e){
			IOUtils.closeQuietly(tmpOutput);
			FileUtils.deleteQuietly(tmpPdfFile);
			FileUtils.deleteQuietly(destFolder);
			throw new AdhocException("export jasper report ERROR:", e);
		}finally{
			if(tmpOutput != null){
				try {
					tmpOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		PDFImageWriter imageWriter = new PDFImageWriter();
		PDDocument document = null;
		try {
			document = PDDocument.load(tmpName);
			String imageFormat = "jpg";//图片格式
			String password = "";//密码
			int startPage = 1;//起始页
			// The value 1 matches BufferedImage.TYPE_INT_RGB. Pages are rendered at 96 dpi from
			// page 1 to the last page, each as a jpg named with the "page" prefix inside the UUID
			// folder.
			int imageType = 1;//颜色
			int endPage = document.getNumberOfPages();//结束页
			String outputPrefix = destFolderStr + File.separator + "page";//输出文件的前缀。
			boolean success = imageWriter.writeImage(document, imageFormat, password, startPage, endPage, outputPrefix, imageType, 96);
			if (!success)
			    throw new RuntimeException();
		} catch (IOException e1) {
			FileUtils.deleteQuietly(tmpPdfFile);
			FileUtils.deleteQuietly(destFolder);
			throw new AdhocException("export jasper report ERROR:", e1);
		}finally{
			if(document != null){
				try {
					document.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The zip is written next to the folder, with the same UUID name plus .zip.
		String destZipFile = destFolderStr + ".zip";
		ZipCompressor zc = new ZipCompressor(destZipFile);
		zc.compress(destFolderStr);
		InputStream zipInput = null;
		try{
			zipInput = new FileInputStream(destZipFile);
	        // The zip bytes are copied to the caller's stream, which this method leaves open.
	        IOUtils.copy(zipInput,output);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				zipInput.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		// Temporary files are removed only after the zip has been copied out. The error paths
		// above handle their own cleanup.
		tmpPdfFile.delete();
		try {
			FileUtils.deleteDirectory(destFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File destZip = new File(destZipFile);
		destZip.delete();
	}
	
	public void export(Map<String, Object> params,OutputStream output) throws Exception{
		try{
			// Each call fills again with the given parameters, so one context can export several
			// times with different values. Any failure is wrapped in a plain Exception.
			JasperPrint printer = createPrinter(params);
			exportByJasperPrinter(output, printer, params);
		}catch(Exception e){
			throw new Exception("export jasper report ERROR:",e);
		}
	}
	
}
