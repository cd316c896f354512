package com.ellaza.sms;

/**
 * <p>
 * 定位短信对象，包括序列化和反序列化方法
 * </p>
 */
public class LocationMessage {
	private static final String separator = "||";
	/** 短信编号**/
	public int id = -1;
	/**号码**/
	public String num="";

 	/**姓名**/
	public String name="";
	
	/**短信内容**/
	public String content="";

	/**日期**/
	public long date=-1;
	
	/**短信状态，未读为0，已读为1**/		
	public int state=-1;
	
	/**短信类型，发送为1，接收为0**/
	public int type=-1;
	
	/**其他**/
	public String other="";
	
	public LocationMessage(){
		
	}
	
	/**
	 * Produces id||num||name||content||date|| with a trailing separator; state, type and other are
	 * left out. For example id 5, name null, content "hi", date 1000 gives "5||138||||hi||1000||".
	 */
	public String toString(){
		StringBuffer info=new StringBuffer();
		info.append(id).append(separator);
		info.append(num).append(separator);
		if(null!=name){
			info.append(name);
		}
		else{
			info.append("");
		}
		info.append(separator);
		if(null!=content){
			info.append(content);
		}
		else{
			info.append("");
		}
		info.append(separator);
		info.append(date).append(separator);
		
		return info.toString();
	}
	
	public static String getIDfromString(String info){
		// split takes a regex, so the separator must be escaped
		String[] in=info.split("\\|\\|");
		// The id is the text before the first separator. Later fields that contain "||" do not
		// affect it.
		return in[0];
	}
}
