/*
 * Lazily loaded singleton that reads the configFile value from a raw XML resource named
 * ap_user_config in the host app. It needs ApplePay's context and the R class name set first,
 * which ApplePay.Initialized arranges before it calls getInstance.
 */
package com.vallaBex;

import com.vallaBex.tool.APGlobalInfo;
import com.vallaBex.tool.APLog;
import com.vallaBex.tool.APTools;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class APUserConfig {
	/**
	 * Cached even when Init fails, so a failed load is never retried and configFile stays null.
	 */
	public static APUserConfig instance = null;

	private String configFile ;
	
	public static APUserConfig getInstance() {
		if (instance == null) {
			instance = new APUserConfig();
			instance.Init();
		}
		return instance;
	}
	
	public String getConfigFile() {
		return this.configFile;
	}
	
	private void Init() {
	    try
	    {
	        //获取资源ID
	    	int configResID = APTools.reflectResouce(APGlobalInfo.game_R_className, "raw", "ap_user_config");
	        // Uses ApplePay's stored context; if that is still null, the NullPointerException is
	        // caught below.
	        InputStream in = ApplePay.GetInstance().GetContext().getResources().openRawResource(configResID);
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.parse(in);
	        in.close();
	        boolean bError = true;
	        if (doc != null)
	        {
	            NodeList nodeList = doc.getElementsByTagName("root");
	            if (nodeList != null && nodeList.getLength() > 0)
	            {
	                // A root element alone clears the error flag; a missing configFile element
	                // leaves configFile null without any warning.
	                bError = false;
	                Element rootNode = (Element)nodeList.item(0);
	                if(rootNode.getElementsByTagName("configFile") != null
	                   && rootNode.getElementsByTagName("configFile").getLength() > 0)
	                {
	                    Element versionElement = (Element)rootNode.getElementsByTagName("configFile").item(0);

	                    // A configFile element with no child text throws NullPointerException
	                    // here, which the catch logs.
	                    String value = versionElement.getFirstChild().getNodeValue();
	                    if(value != null) 
	                        this.configFile = value;
	                    else
	                    	APLog.w("APUserConfig", "can't get configFile value in ap_userConfig.xml file");
	                }
	            }
	        }
	        if(bError)
	        	APLog.w("APUserConfig", "Failed to load APUserConfig files");
	    }
	    catch (Exception e)
	    {
	    	APLog.e("APConfig", e.toString());
	    }
	}

}
