/*
 * Reads an XML stream into a flat map from each direct child element of the root to its trimmed
 * text.
 */
package com.it.sxdx.fwb.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析服务器上的 version.xml：根元素下每个元素的名字和内容
 */
public class ParseXmlService {

    public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
        HashMap<String, String> hashMap = new HashMap<>();
        NodeList childNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(inStream).getDocumentElement().getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            // Only element children count, so whitespace text between tags is skipped. A repeated
            // tag keeps its last value, and a nested element gives all of its text; for example
            // <versioncode> 2 </versioncode> maps versioncode to "2".
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                hashMap.put(childNode.getNodeName(), childNode.getTextContent().trim());
            }
        }
        return hashMap;
    }
}
