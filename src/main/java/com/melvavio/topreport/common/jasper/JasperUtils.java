/*
 * Turns a report template into an exported document. Input is either a serialized compiled
 * JasperReport or JRXML text; JRXML literal image paths are first rewritten according to an image
 * mode, and the template is then compiled. The compiled report is filled from a JDBC connection
 * and handed to a format-specific exporter. HTML exported in online mode gets its img sources
 * pointed at an image servlet; JPEG output is a PDF rendered to one JPEG per page and zipped. The
 * static CONTEXT_PATH is shared by both URL rewrites, and temporary files live under
 * ReportConfigUtils.TMP_DIR.
 */
package com.melvavio.topreport.common.jasper;

import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.adhoc.service.ImageService;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpImage;

import java.awt.image.BufferedImage;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.Modifier;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRGroup;
import net.sf.jasperreports.engine.JRImage;
import net.sf.jasperreports.engine.JRSection;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseExpression;
import net.sf.jasperreports.engine.base.JRBaseImage;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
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

public class JasperUtils {

    /**
     * The mode picks how JRXML image literals are treated before compiling: DEFAULT compiles them
     * unchanged, DISK swaps in the path of a local temp copy of the stored image, and ONLINE swaps
     * in a servlet URL and later marks those images lazy.
     */
    public static final int IMAGE_MODE_DEFAULT = 1;   // do nothing
    public static final int IMAGE_MODE_DISK  = 2;   //using disk as storage
    public static final int IMAGE_MODE_ONLINE = 3;    //using server online image

    private static final Log log = LogFactory.getLog(JasperUtils.class);

    public static ThreadLocal<Integer> tl = new ThreadLocal<Integer>();

    /**
     * Prefixed to every servlet URL built in online mode, so it must be set before such an export;
     * string concatenation of a null value puts the literal text null at the front of the URL.
     */
    public static String CONTEXT_PATH = null;

    /**
     * Only the text exporter is changed: it maps the page's pixel layout onto a character grid of
     * 7 by 14 pixel cells, so a page 595 pixels wide yields 85 columns (595 / 7). Every other
     * exporter keeps its defaults.
     */
    private static void configureExporter(JRExporter exporter){
        if(exporter instanceof JRTextExporter){
            exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, 7f);
            exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, 14f);
        }
    }
    
    /**
     * Returns a two-element array: index 0 holds the compiled report, and index 1 holds Boolean
     * true when the input was JRXML. Deserialization is tried first, and any failure of it is
     * taken to mean the bytes are JRXML.
     */
    private static Object[] createJasperReportAndType(InputStream input,int imageMode) throws AdhocException{
        Object[] objs = new Object[2];
        Boolean isXml = true;
        InputStream in = null;

        try {
            // The whole stream is buffered so that the same bytes can be tried twice, once as a
            // serialized object and once as JRXML.
            byte[] bytes = IOUtils.toByteArray(input);
            JasperReport jasperReport = null;
            try {
                // A report read this way is returned as it is, with no image rewrite and no lazy
                // marking.
                jasperReport = (JasperReport)SerializationUtils.deserialize(bytes);
                isXml = false;
            } catch (Exception e) {
                // Default mode compiles the JRXML bytes untouched.
                if(imageMode == IMAGE_MODE_DEFAULT){
                    in = new ByteArrayInputStream(bytes);                    
                }else{
                    // Decoded as UTF-8 so the text can be searched, then encoded back as UTF-8
                    // before compiling.
                    String jrxml  = new String(bytes,"utf-8");
                    StringBuffer sb = new StringBuffer() ;
                    // Only image expressions written as a single string literal inside CDATA,
                    // right after the opening tag, match this pattern; any other expression form
                    // is passed through unchanged.
                    String sstr = "<imageExpression><![CDATA[\"";
                    // from marks the first character not yet copied into sb; cur marks the start
                    // of the current match.
                    int from = 0, end = -1;
                    int cur = jrxml.indexOf(sstr);
                    String lstr = "\"]]></imageExpression>";
                    int slen =  sstr.length(),llen = lstr.length();
                    // Each pass copies the text from from up to the literal's content, then the
                    // replacement; the closing quote and tag are left for the next copy.
                    while(cur > -1){
                        // end is the index of the closing quote, so the substring below is exactly
                        // the path text inside the quotes.
                        end = jrxml.indexOf(lstr, cur + slen);
                        String imageExpr = jrxml.substring(cur + slen, end);

                        if(imageExpr.startsWith("http://")){
                            sb.append(jrxml.substring(from,end));
                        }else{                        
                            sb.append(jrxml.substring(from,cur + slen));

                            // Keeps only the file name after the last backslash, or else after the
                            // last slash. For example, C:\imgs\logo.png and img/a/logo.png both
                            // give logo.png; with no separator, -1 + 1 = 0 keeps the whole text.
                            int tag = imageExpr.lastIndexOf("\\") ;
                            if(tag < 0)
                                tag = imageExpr.lastIndexOf("/") ;
                            tag += 1;
                            String imageName = imageExpr.substring(tag);
                            // Looks up the stored image by that file name and, when a record
                            // exists, makes sure a current temp copy is on disk.
                            File imageFile = refreshDbImage(imageName);
                            String newImageUrl = null;
                            if(imageFile == null){
                                // not in the image table (an https or classpath image): kept as written
                                newImageUrl = imageExpr;
                            }else if(imageMode == IMAGE_MODE_ONLINE){
                                ImageService imageService = ImageService.getInstance();
                                TRpImage bean = imageService.findByName(imageName);
                                // The URL carries the record id, not the name.
                                newImageUrl =CONTEXT_PATH + "/adhoc/image.do?id=" + bean.getId();
                            }else if(imageMode == IMAGE_MODE_DISK){
                                // Each backslash is doubled so that the path stays literal inside
                                // the Java string expression; C:\tmp\7.png becomes C:\\tmp\\7.png.
                                newImageUrl  = imageFile.getAbsolutePath().replaceAll("\\\\", "\\\\\\\\");
                            }

                            sb.append(newImageUrl);
                        }
                        // Setting from to the closing quote makes the next copy start with the
                        // quote and closing tag.
                        from = end;

                        // The next search starts after the closing tag, so an expression is never
                        // matched twice.
                        cur = jrxml.indexOf(sstr, end + llen);
                    }
                    // Copies everything after the last match, or the whole text when nothing
                    // matched.
                    sb.append(jrxml.substring(from));
                    in = new ByteArrayInputStream(sb.toString().getBytes("utf-8"));
                }
                
                jasperReport = JasperCompileManager.compileReport(in);
                
                // After compiling, image elements that now hold servlet or http URLs are marked
                // lazy.
                if(imageMode == IMAGE_MODE_ONLINE){
                    rebuildImageUrl(jasperReport);
                }
            }

            objs[0] = jasperReport;
            // isXml stays true unless deserialization succeeded.
            objs[1] = isXml;
            return objs;
        } catch (Exception e) {
            // Any failure, including a failed compile or image lookup, is wrapped in one
            // AdhocException type.
            throw new AdhocException("export jasper report ERROR:",e);

        } finally{
            // in is only opened on the JRXML path, so a deserialized report skips this close.
            if(in != null){
                try {
                    in.close();
                    in = null;
                } catch (IOException e) {
                    throw new AdhocException("export jasper report ERROR:", e);
                }                
            }

        }
    }

    /**
     * Drops the JRXML flag and keeps only the compiled report.
     */
    public static JasperReport createJasperReport(InputStream input,int imageMode ) throws AdhocException{
        Object[] objs = createJasperReportAndType(input,imageMode);
        return (JasperReport)objs[0];
    }

    /**
     * Uses Javassist to add a private String field and a setText setter to JRBaseExpression, and
     * replaces the body of getText with code read from the classpath resource
     * JRBaseExpressionChange.txt. toClass can only define the class if that class loader has not
     * already loaded it, so this must run before any report use. Errors are printed, not thrown.
     */
    private static void enhanceJasper(){
        ClassPool classPool = ClassPool.getDefault();
        InputStream in = null;
        try {
            //change byte
            CtClass ctClass = classPool.get("net.sf.jasperreports.engine.base.JRBaseExpression") ;
            CtField cf = new CtField(classPool.get("java.lang.String"), "myNewText", ctClass);
            cf.setModifiers(Modifier.PRIVATE);
            CtMethod cm = CtNewMethod.setter("setText", cf);
            ctClass.addMethod(cm);
            ctClass.addField(cf) ;
            CtMethod ctMethod =  ctClass.getDeclaredMethod("getText") ;
            in = JasperUtils.class.getClassLoader().getResourceAsStream("JRBaseExpressionChange.txt");
            String methodBody = IOUtils.toString(in) ;
            ctMethod.setBody("{\n" + methodBody + "\n}");
            ctClass.toClass() ;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                in.close();
            } catch (IOException e) {            	
                e.printStackTrace();

            }
        }
    }

    /**
     * The mode passed to the export depends on the input, not on imageMode: JRXML input exports
     * with DEFAULT, and serialized input exports with ONLINE, which switches on the HTML image
     * rewrite. params is copied into a new map, so it must not be null, and the caller's map is
     * not the one the fill receives.
     */
    public static void export(PrinterEnum type,OutputStream output,InputStream input,Map<String,Object> params,Connection conn,int imageMode) throws AdhocException{
        Object[] objs = createJasperReportAndType(input, imageMode);
        Boolean isXml = (Boolean)objs[1];
        JasperReport jasperReport = (JasperReport)objs[0];
        try {
            int newImageMode = isXml ? IMAGE_MODE_DEFAULT : IMAGE_MODE_ONLINE;
            exportByJasperReportBean(type, output, jasperReport, new HashMap<String,Object>(params), conn ,newImageMode);
        } catch (JRException e) {
            throw new AdhocException("export jasper report ERROR:",e);
        }
    }

  

    /**
     * Binds the filled print and the target stream to the exporter and runs it. UTF-8 is the
     * fallback encoding. An export failure is logged and then rethrown wrapped.
     */
    private static void exportByJasperPrinter(JRExporter exporter,JasperPrint print,OutputStream output)throws AdhocException{

        exporter.setParameter(JRExporterParameter.JASPER_PRINT,print);
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM,output);
        // a charset set with the exporter (the CSV one) stays
        if(exporter.getParameter(JRExporterParameter.CHARACTER_ENCODING) == null)
            exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING,"utf-8");
        try {
            exporter.exportReport() ;            
        } catch (JRException e) {
            if(log.isErrorEnabled())
                log.error("export report ERROR:",e);

            throw new AdhocException(e);
        }
    }

    /**
     * Picks an exporter from type. JPEG reuses the PDF exporter and then rasterizes its output. A
     * type with no branch leaves exporterObj null and ends in an AdhocException.
     */
    public static  void exportByJasperPrinter(PrinterEnum type,OutputStream output,JasperPrint printer,Map<String,Object> params,int imageMode) throws AdhocException,JRException{
        Object exporterObj = null;
        boolean isImage = false;
        boolean isHtml = (type == PrinterEnum.HTML);

        if(isHtml){
            exporterObj = new JRHtmlExporter() ;
            ((JRHtmlExporter)exporterObj).setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, false);
        }else if(type == PrinterEnum.PDF){
            exporterObj = new JRPdfExporter() ;
        }else if(type == PrinterEnum.XLS){
            exporterObj = new JRXlsExporter() ;
        }else if(type == PrinterEnum.CSV){
            exporterObj = new JRCsvExporter() ;
            // The CSV charset comes from the adhoc.print.csv.charset setting, and the private
            // export method keeps it instead of applying UTF-8.
            String csvCharset = ReportConfigUtils.getConfiguration().getString("adhoc.print.csv.charset") ;
            ((JRCsvExporter)exporterObj).setParameter(JRCsvExporterParameter.CHARACTER_ENCODING, csvCharset);
        }else if(type == PrinterEnum.RTF){
            exporterObj = new JRRtfExporter() ;
        }else if(type == PrinterEnum.TXT){
            exporterObj = new JRTextExporter() ;
        }else if(type == PrinterEnum.DOCX){
            exporterObj = new JRDocxExporter() ;
        }else if(type == PrinterEnum.JPEG){
            // JPEG output is produced by rendering this PDF in handleImageExport.
            exporterObj = new JRPdfExporter() ;
            isImage = true;
        }

        if(exporterObj != null){
            JRExporter exporter = (JRExporter)exporterObj ;
            JasperUtils.configureExporter(exporter);

            //online images in html: point image urls at the image servlet
            if(imageMode == JasperUtils.IMAGE_MODE_ONLINE && isHtml){
                //export html ,ready to change new url;
                ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
                JasperUtils.exportByJasperPrinter(exporter,printer,tmpOut);
                String tmpHtml = null;
                try {
                    tmpOut.close();
                    // Decoded as UTF-8, the encoding the private export method sets when the
                    // exporter has none.
                    tmpHtml = new String(tmpOut.toByteArray(),"utf-8") ;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                tmpOut = null;
                //change text
                StringBuffer sb = new StringBuffer();
                int fromCursor = 0;
                // Every img src not starting with http becomes CONTEXT_PATH +
                // /adhoc/image.do?name= followed by the file name. For example, a/b/logo.png ends
                // as .../adhoc/image.do?name=logo.png.
                String imgSearch = "<img src=\"";
                int slen = imgSearch.length();
                int imgIndex = tmpHtml.indexOf(imgSearch);
                while(imgIndex > -1){
                    int imgEndIndex = tmpHtml.indexOf("\"",imgIndex + slen);
                    String srcContent = tmpHtml.substring(imgIndex + slen, imgEndIndex) ;
                    // Sources starting with http are copied unchanged, up to the closing quote.
                    if(srcContent.startsWith("http")){
                        sb.append(tmpHtml.substring(fromCursor,imgEndIndex));                        
                    }else{                        
                        sb.append(tmpHtml.substring(fromCursor, imgIndex + slen)).append(CONTEXT_PATH).append("/adhoc/image.do?name=");
                        //separate name
                        int spIndex = srcContent.lastIndexOf("\\") ;
                        if(spIndex < 0)
                            spIndex = srcContent.lastIndexOf("/");
                        spIndex += 1;
                        String imageName = srcContent.substring(spIndex,srcContent.length());
                        sb.append(imageName);
                    }
                    
                    // The cursor rests on the closing quote, so the quote is copied with the next
                    // chunk and the next search starts after this src.
                    fromCursor = imgEndIndex;

                    imgIndex = tmpHtml.indexOf(imgSearch,fromCursor);
                }

                //append over text
                sb.append(tmpHtml.substring(fromCursor));

                //write to front
                InputStream tmpIn = null;
                try {
                    // The rewritten page is sent to the caller's stream as UTF-8.
                    tmpIn =  new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
                    IOUtils.copy(tmpIn, output) ;
                } catch (IOException e) {
                    e.printStackTrace();
                }finally{
                    try {
                        tmpIn.close();
                        tmpIn = null;
                        sb = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                
            }else{
                if(isImage){                    
                    JasperUtils.handleImageExport(exporter,printer,output);
                }else{
                    JasperUtils.exportByJasperPrinter(exporter,printer,output);
                }
            }
            exporter = null;
        }else{
            if(log.isErrorEnabled())
                log.error("init jasper exportor Failed.");

            throw new AdhocException("init jasper exportor Failed.");
        }

    }

    /**
     * Fills the report and exports the result; both checked exception types are rethrown
     * unchanged.
     */
    private static void exportByJasperReportBean(PrinterEnum type,OutputStream output,JasperReport jasperReport,Map<String,Object> params,Connection conn,int imageMode) throws AdhocException,JRException{
        JasperPrint printer = null;
        try {
            printer = getPrinter(jasperReport, params, conn);
            //create exportor
            exportByJasperPrinter(type,output,printer,params,imageMode);
        }catch(AdhocException e){
            throw e;
        }catch (JRException e) {
            throw e;
        }finally{
            // destory
            printer = null;
        }
    }

    /**
     * Fills from the given connection with the given parameters; the connection is not closed
     * here.
     */
    private static JasperPrint getPrinter(JasperReport jasperReport,Map<String,Object> params,Connection conn) throws JRException{
        return JasperFillManager.fillReport(jasperReport, params, conn);
    }

    /**
     * Writes the PDF to a temp file named by a random UUID and renders its pages as JPEG files
     * into a folder of the same name without .pdf. It then zips that folder to a sibling .zip
     * file, copies the zip to output and deletes all three.
     */
    private static void handleImageExport(JRExporter exporter,JasperPrint printer,OutputStream output) throws AdhocException{
        String tmpName = ReportConfigUtils.TMP_DIR + UUID.randomUUID().toString() + ".pdf";

        File tmpPdfFile = new File(tmpName);
        // Cuts the four characters of .pdf, so TMP_DIR + uuid.pdf gives the folder TMP_DIR + uuid.
        String destFolderStr = tmpName.substring(0,tmpName.length() - 4);
        File destFolder = new File(destFolderStr);

        destFolder.mkdirs() ;

        //clear same pdf file
        if(tmpPdfFile.exists())
            tmpPdfFile.delete();

        OutputStream tmpOutput = null;
        //export to pdf file
        try {
            tmpPdfFile.createNewFile();
            tmpOutput = new FileOutputStream(tmpPdfFile);
            JasperUtils.exportByJasperPrinter(exporter,printer,tmpOutput);
        } catch (Exception e) {
            // On a failed PDF export, the stream is closed and the partial file and folder are
            // removed before the error is rethrown.
            IOUtils.closeQuietly(tmpOutput);
            FileUtils.deleteQuietly(tmpPdfFile);
            FileUtils.deleteQuietly(destFolder);
            throw new AdhocException("export jasper report ERROR:", e);
        }finally{
            //memory free
            if(tmpOutput != null){
                try {
                    tmpOutput.close();
                    tmpOutput = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        //pdfbox
        org.apache.pdfbox.util.PDFImageWriter imageWriter = new PDFImageWriter();
        PDDocument document = null;
        try {

            document = PDDocument.load(tmpName);
            String imageFormat = "jpg";
            String password = "";
            int startPage =1;
            int imageType = BufferedImage.TYPE_INT_RGB;
            // Pages count from 1, so this range covers every page of the document.
            int endPage = document.getNumberOfPages();
            // Each page image is written inside the folder, with a file name starting with page.
            String outputPrefix = destFolderStr + File.separator + "page";

            // Pages are rendered as RGB JPEG at 96 dpi.
            boolean success = imageWriter.writeImage( document, imageFormat, password,
                                                      startPage, endPage, outputPrefix, imageType, 96 );
            if(!success){
                 // An unsuccessful write is raised as an unchecked exception, which the
                 // IOException handler below does not catch.
                 throw new RuntimeException();
            }
            imageWriter = null;

        } catch (IOException e) {
            FileUtils.deleteQuietly(tmpPdfFile);
            FileUtils.deleteQuietly(destFolder);
            throw new AdhocException("export jasper report ERROR:", e);
        }finally {
            imageWriter = null;
            if(document != null){
                try {
                    document.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //zip and output
        String destZipFile = destFolderStr + ".zip";
        // The zip path is the folder path plus .zip, for example TMP_DIR + uuid.zip.
        ZipCompressor zc = new ZipCompressor(destZipFile);
        zc.compress(destFolderStr);

        //write to output
        InputStream zipInput = null;
        try {
            zipInput = new FileInputStream(destZipFile);
            // The finished zip is copied to the caller's stream; a copy failure is only printed.
            IOUtils.copy(zipInput, output) ;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                zipInput.close();
                zipInput = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //clear cache
        tmpPdfFile.delete();
        try {
            FileUtils.deleteDirectory(destFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File destZip = new File(destZipFile);
        destZip.delete() ;
    }

    /**
     * Collects every non-null band in a fixed order: the top-level bands first, then the detail
     * section bands, then each group's header and footer bands. A null groups array, section or
     * band array is treated as empty.
     */
    private static List<JRBand> getAllBands(JasperReport report){
        List<JRBand> bands = new ArrayList<JRBand>();

        if(report.getBackground() != null)
            bands.add(report.getBackground()) ;

        if(report.getTitle() != null)
            bands.add(report.getTitle()) ;

        if(report.getPageHeader() != null)
            bands.add(report.getPageHeader()) ;

        if(report.getColumnHeader() != null)
            bands.add(report.getColumnHeader()) ;

        if(report.getColumnFooter() != null)
            bands.add(report.getColumnFooter()) ;

        if(report.getPageFooter() != null)
            bands.add(report.getPageFooter()) ;

        if(report.getLastPageFooter() != null)
            bands.add(report.getLastPageFooter()) ;

        if(report.getSummary() != null)
            bands.add(report.getSummary()) ;

        if(report.getNoData() != null)
            bands.add(report.getNoData()) ;

        // the detail and group bands lie in sections
        List<JRSection> sections = new ArrayList<JRSection>();
        sections.add(report.getDetailSection());
        for(JRGroup group : report.getGroups() == null ? new JRGroup[0] : report.getGroups()){
            sections.add(group.getGroupHeaderSection());
            sections.add(group.getGroupFooterSection());
        }
        for(JRSection section : sections){
            for(JRBand band : section == null || section.getBands() == null ? new JRBand[0] : section.getBands()){
                if(band != null)
                    bands.add(band) ;
            }
        }

        return bands;
    }

    /**
     * Returns one entry per image element: the text of its expression, with the surrounding quotes
     * removed when it is a quoted literal longer than two characters. For example, "logo.png" in
     * quotes gives logo.png, while an empty literal of just two quotes is kept as written. Default
     * mode is used, so the expressions are read as stored. The casts assume base implementation
     * classes, which a compiled report holds.
     */
    public static List<String> extraceImageNames(InputStream input){
        List<String> li = new ArrayList<String>();
        JasperReport report = null ;
        try {
            report = JasperUtils.createJasperReport(input,JasperUtils.IMAGE_MODE_DEFAULT);
        } catch (AdhocException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        List<JRBand> bands = getAllBands(report);
        for(JRBand band : bands){
            JRElement[] elements = band.getElements() ;
            for(JRElement element : elements){
                if(element instanceof JRImage){
                    JRBaseImage jrimage = (JRBaseImage)element;
                    JRBaseExpression expr = (JRBaseExpression)jrimage.getExpression() ;
                    String text = expr.getText() ;
                    if(text.startsWith("\"") && text.endsWith("\"") && text.length() > 2){
                        li.add(text.substring(1, text.length() - 1));
                    }else
                        li.add(text);
                }
            }
        }
        return li;
    }


    /**
     * Returns null when no image record has that name. Otherwise it returns a temp file named id +
     * createTime + "." + suffix in TMP_DIR, for example 7100.png for id 7, createTime 100 and
     * suffix png.
     */
    private static File refreshDbImage(String dbImageName) throws Exception {
        File result = null;

        //get image bean
        // refresh image
        ImageService imageService = ImageService.getInstance();
        TRpImage bean = imageService.findByName(dbImageName);
        if (bean != null) {
            //clear old file
            IOFileFilter filter = FileFilterUtils.prefixFileFilter(bean.getId());
            // Paths are built by plain concatenation, so TMP_DIR must end with a file separator.
            String[] f = new File(ReportConfigUtils.TMP_DIR).list(filter);
            boolean isRecreate = true;
            // Only the first file whose name starts with the id is checked. If its name ends with
            // the record's current createTime and suffix it is reused; otherwise it is deleted and
            // written again.
            if(f.length > 0){
                if(f[0].endsWith(bean.getCreateTime() + "." + bean.getSuffix())){
                    result = new File(ReportConfigUtils.TMP_DIR+f[0]);
                    isRecreate = false;
                }else{
                    new File(ReportConfigUtils.TMP_DIR + f[0]).delete();
                }
            }

            if(isRecreate){
                InputStream in = null;
                OutputStream out = null;
                try{
                    // The file is rewritten from the record's stored binary content.
                    result = new File(ReportConfigUtils.TMP_DIR + bean.getId() + bean.getCreateTime()  + "." + bean.getSuffix());
                    result.createNewFile();
                    in = bean.getContent().getBinaryStream();
                    out = new BufferedOutputStream(new FileOutputStream(result));
                    IOUtils.copy(in,out);

                }catch(Exception e){
                    throw e;
                }finally{
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            throw e;
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            throw e;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Marks each image lazy whose expression text contains the image servlet path or is a literal
     * starting with http. A lazy image is not loaded at fill time; its expression is kept as a
     * location for the output to load from.
     */
    private static void rebuildImageUrl(JasperReport report){
        List<JRBand> bands = getAllBands(report);
        for(JRBand band : bands){
            JRElement[] elements = band.getElements() ;
            for(JRElement element : elements){
                if(element instanceof JRImage){
                    JRBaseImage jrimage = (JRBaseImage)element;
                    JRBaseExpression expr = (JRBaseExpression)jrimage.getExpression() ;
                    String text = expr.getText() ;
                    // an http or https image kept as written is loaded by the page too
                    if(text.indexOf("/adhoc/image.do") > -1 || text.startsWith("\"http"))
                        jrimage.setLazy(true);
                }
            }
        }
    }

}
