/*
 * Static string helpers for the download screens. They parse numbers with a zero fallback, trim
 * half-width and full-width spaces, and test for Chinese characters. Other helpers strip HTML,
 * percent-encode text in several styles, check phone numbers and shorten time strings. isChinese
 * and isContainCHZN both go through trim() first, so blank input gives false.
 */
package com.ellaza.android.navigation.download;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public class StringUtil {

	/**
	 * A new SimpleDateFormat is built on each call, so no formatter state is shared between
	 * threads.
	 */
	public static String format(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}
	
	/**
	 * Null, empty or unparsable text gives 0.0; "abc" logs its exception and returns 0.0.
	 */
	public static double str2Double(String dbNum) {
		double ret = 0.0;
		try {
			if (dbNum != null && !"".equals(dbNum)) {
				ret = Double.parseDouble(dbNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Out-of-range text such as "2147483648" throws inside and comes back as 0.
	 */
	public static int str2Int(String num) {
		int ret = 0;
		try {
			if (num != null && !"".equals(num))
				ret = Integer.parseInt(num);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	/**
	 * 过滤掉字符串中的HTML实体和标签
	 */
	public static String splitAndFilterString(String srcString){
		String splitString = "";
		// Null or blank input returns "" rather than null.
		if(srcString != null && !srcString.trim().equals("")){
			// Entities of 1 to 10 letters such as "&amp;" go first, then tags, then any leftover (
			// ) / < > characters.
			splitString = srcString.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>", "").replaceAll("[(/>)<]","");
		}
		return splitString;
	}
	
	/**
	 * 判断是否全部为中文
	 * @param source
	 * @return 返回真为全部是中文，反之不是
	 */
	public static boolean isChinese(String source) {//回车换行符不能算中文
		if (null == source) {
			// Null is rejected outright instead of being treated as not Chinese.
			throw new NullPointerException("source");
		}
		if(!("".equals(trim(source)))){//去空格，是否为空的判断
			char[] ymc = source.toCharArray();
			for (int i = 0; i < ymc.length; i++) {
                String code = String.valueOf(ymc[i]);
                if(code.getBytes().length < 2){//getBytes()中文转化为多个字节，而回车、空格等特殊字符转化为1个
                    return false;
                }
            }
			return true;
		}
		return false;
	}
	/**
	 * 去掉前后空格（半角和全角），根据判断标志来决定何时停止
	 * @param source
	 */
    public static String trim(String source){//过滤前后的空格
    	// isNull also treats "" and the literal text "null" as missing, and both return null.
    	if(!isNull(source)){
    		int j = source.length();
        	boolean tagleft = true;
        	boolean tagright = true;
        	// Each pass strips at most one space from each end; " ab " loses both spaces on the
        	// first pass and stops on the second.
        	for(int k=1 ; k <= j; k++){
        		//去掉前面的空格
        		if(tagleft == true && source.length() > 0){//检测前面的值是不是：' ','　'，满足进去，去掉
        			char c = source.charAt(0);
        			if(c == ' ' || c == '　'){
        				source = source.substring(1, source.length());
        			}else{
        				tagleft = false;//前面已无空格，之后只检查后面的空格
        			}
        		}
        		//去掉后面的空格
        		if(tagright == true && source.length() > 1){
        			char c = source.charAt(source.length() - 1);
        			if(c == ' ' || c == '　'){
        				source = source.substring(0, source.length() - 1);
        			}else{
        				tagright = false;
        			}
        		}
        		//通过两个标志来控制什么时候不进行操作
        		if(tagleft == false && tagright == false){
        			break;
        		}
        	}
        	return source;
    	}else{
    		return null;
    	}
	}
    /**
     * 检测新字符串是否为空或者null
     * @param inputStr
     */
	public static boolean isNull(Object inputStr){
		// The literal string "null" counts as null as well as a real null or "".
		if(inputStr == null || "".equals(inputStr) || "null".equals(inputStr))
			return true;
		else
			return false;

	}
	/**
	 * 匹配相关信息
	 * @return 字符串是否完全匹配正则表达式
	 */
	public static boolean checkMatcher(String reg,String string){
		Pattern pattern = Pattern.compile(reg);
		Matcher match = pattern.matcher(string);
        // matches() needs the whole string to fit, and the pattern is compiled again on each call.
        return match.matches();

	}
	/**
	 * 对字符串进行两次UTF-8的URL编码，null返回空字符串
	 * @param text
	 */
	public static String encodeUTF8(String text){
		if(text == null){
			return "";
		}
		else{
			try {
				text = URLEncoder.encode(text,"UTF-8");
				// The second pass encodes the first pass's output: "a b" becomes "a+b" and then
				// "a%2Bb".
				text = URLEncoder.encode(text,"UTF-8");
				return text;
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			
		}
		return text;
	}
	/**
	 * 替换为空字符
	 */
	public static String nullToEmptyString(String text) {
		return text != null && !"".equals(text) ? text : "";
	}
	/**
	 * 判断输入的手机号码是否合法.
	 * 
	 * @param phoneNumber 注册手机号码
	 * 
	 * @return 合法返回true,否则返回false
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		String regPTELE = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";
		Pattern p = Pattern.compile(regPTELE);
		Matcher m = p.matcher(phoneNumber);
		// find() accepts any substring match, so text containing a 1 followed by ten digits, or
		// any run of seven or eight digits, passes.
		while (m.find()) {
			isValid = true;
		}
		return isValid;
	}
	/**
	 * 除去"0小时"和"0分"，并截取到"分"为止
	 * @param timestr
	 */
	public static String formatTime(String timestr) {
		if(isNull(timestr)){
			return "";
		}
		String timeRet="";
			// "0小时25分30秒" becomes "25分30秒" and is then cut after 分 to "25分".
			timeRet = timestr.replace("0小时", "");
			timeRet = timeRet.replace("0分","");
		if(timeRet.indexOf("分") >= 0){
			timeRet = timeRet.substring(0,timeRet.indexOf("分")+1);
		}
		return timeRet;
	}
	/**
	 * 将大于0xFF的字符以及空格、%转为UTF-8百分号编码，其余字符保持不变
	 * @param s
	 */
	public static String encodeUTF8ForRegister(String s) {
		if(s==null||s=="")
	        return "";
	    // Nine characters per input char leaves room for three UTF-8 bytes written as "%XX" each.
	    StringBuffer sbuf = new StringBuffer( s.length()*9);
	    try{
		    for (int i = 0; i < s.length(); i++) {
	            char ch = s.charAt(i);
	            // Characters up to 0xFF stay raw, except space and %, which become "%20" and
	            // "%25"; higher characters become one %XX group per UTF-8 byte.
	            if (ch <= 0xff && ch != ' ' && ch != '%') {
	                sbuf.append(ch);
	            } else {
	            	byte [] b = String.valueOf(ch).getBytes("utf-8");
	                for (int j = 0 ; j < b.length; j ++) {
	                	 sbuf.append('%').append(
	                                java.lang.Integer.toHexString((0xFF&b[j])).toUpperCase());
	                }
	            }
	        }
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    	// Callers get null, not "", if encoding fails.
	    	return null;
	    }
	    return sbuf.toString();
	}
	/**
	 * 检测是否含有中文字符
	 * @param str
	 */
	public static boolean isContainCHZN(String str){
		if(null == str){
			throw new NullPointerException("str");
		}	
		if(!("".equals(trim(str)))){
			// The range covers the basic CJK ideograph block, and the scan returns at the first
			// match.
			Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
			boolean flag = false;
			int len = str.length();
			for (int i = 0; i < len; i++) {
				char c = str.charAt(i);
				String tmp = String.valueOf(c);
				Matcher m = p.matcher(tmp);
				if (m.matches()) {
					flag = true;
					return flag;
				}
			}
			return false;
		}
		return false;
	}
	
    /**  
     * 截取字符串，去掉最后一次出现lastPosStr及其之后的部分
     * @param cuttedStr
     * @param lastPosStr
     */  
	public static String cutStringByLast(String cuttedStr,String lastPosStr){
		// "a.b.c" cut at "." gives "a.b"; missing input gives "", and a string without the
		// separator comes back unchanged.
		return isNull(cuttedStr)? "": cuttedStr.lastIndexOf(lastPosStr) >= 0?
				cuttedStr.substring(0, cuttedStr.lastIndexOf(lastPosStr)):cuttedStr;
	}

	/**
	 * 对字符串中部分特殊的符号进行URL编码处理
	 * @param c   需要替换处理的字符串
	 * @return
	 *   经过处理后的新字符串，没有需要替换的字符时返回原字符串
	 */
	public static String characterFilter(String c){
		 	 // Null input throws NullPointerException at the first indexOf; "a=b&c" comes out as
		 	 // "a%3Db%26c".
		 	 String newC = c;
		 	 if(newC.indexOf("+")!=-1){
		 		  newC = newC.replaceAll("\\+", "%2B");
		     }
		 	 if(newC.indexOf("/")!=-1){
		 		  newC = newC.replaceAll("/", "%2F");
		     }
		 	 if(newC.indexOf("?")!=-1){
		 		  newC = newC.replaceAll("\\?", "%3F");
		     }
		 	 if(newC.indexOf("%")!=-1){
		 		  newC = newC.replaceAll("%", "%25");
		     }
		 	 if(newC.indexOf("#")!=-1){
		 		  newC = newC.replaceAll("#", "%23");
		     }
		 	 if(newC.indexOf("&")!=-1){
		 		  newC = newC.replaceAll("&", "%26");
		     }
		 	 if(newC.indexOf("=")!=-1){
		 		  newC = newC.replaceAll("=", "%3D");
		     }
		 	 if(newC.indexOf("*")!=-1){
		 		  newC = newC.replaceAll("\\*", "%2a");
		     }
		 	 
		 	 return newC;
	}
}
