package com.melvavio.topreport.adhoc.print;

import com.melvavio.topreport.adhoc.exception.AdhocException;

import java.io.OutputStream;
import java.util.Map;

/**
 * A printer can return the output as bytes or write it to a stream it is given. close() releases
 * the printer's resources afterwards.
 */
public interface AdhocPrinter{

	/**
	 * 打印成指定文件类型
	 * @param pt    文件类型
	 * @return    byte[] 返回打印文件的二进制数据
	 */
	public byte[] print(PrinterEnum pt,Map<String,Object> parameter) throws AdhocException;
	
	/**
	 * 打印成指定文件类型(无返回值，写入指定输出流)
	 * @param pt    文件类型
	 * @param os    输出流
	 */
	public void print(PrinterEnum pt,OutputStream os,Map<String, Object> data) throws AdhocException;
	
	/**
	 * 关闭打印机释放资源
	 */
	public void close();
}
