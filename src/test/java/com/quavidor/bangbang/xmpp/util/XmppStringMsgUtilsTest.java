/*
 * Round-trips a SendMsgEntity through the XML body that XmppStringMsgUtils writes and reads, and
 * checks that XStream refuses a body whose root names some other class.
 */
package com.quavidor.bangbang.xmpp.util;

import static org.junit.Assert.assertEquals;

import com.quavidor.bangbang.xmpp.entity.ChatType;
import com.quavidor.bangbang.xmpp.entity.MsgType;
import com.quavidor.bangbang.xmpp.entity.SendMsgEntity;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat message body: XML with the sender's time in seconds. */
@RunWith(RobolectricTestRunner.class)
public class XmppStringMsgUtilsTest {

	@Test
	public void bodyRoundTripKeepsTheMessageAndSendsSeconds() {
		SendMsgEntity msg = new SendMsgEntity();
		msg.setChatType(ChatType.TYPE_P2P);
		msg.setMsgType(MsgType.TYPE_IMAGE);
		msg.setContent("http://h/s/a.jpg#http://h/o/a.jpg");
		// 1400000000123 ms goes out as 1400000000 s, so the 123 ms are lost and the time read back
		// is 1400000000000.
		msg.setTime(1400000000123L);
		msg.setFromUserNo(10001);
		msg.setToUserNo(10002);
		msg.setFromUserName("张三");

		String xml = XmppStringMsgUtils.getXmlFromMsg(msg);
		SendMsgEntity back = XmppStringMsgUtils.getMsgFromXml(xml);

		assertEquals(true, xml.startsWith("<chat>") && xml.contains("<time>1400000000</time>"));
		assertEquals(ChatType.TYPE_P2P, back.getChatType());
		assertEquals(MsgType.TYPE_IMAGE, back.getMsgType());
		assertEquals("http://h/s/a.jpg#http://h/o/a.jpg", back.getContent());
		assertEquals(1400000000000L, back.getTime());
		assertEquals(10001, back.getFromUserNo());
		assertEquals(10002, back.getToUserNo());
		assertEquals("张三", back.getFromUserName());
	}

	/**
	 * XStream throws ForbiddenClassException when the root element names a type the reader does
	 * not allow; java.io.File is one such type.
	 */
	@Test(expected = ForbiddenClassException.class)
	public void bodyNamingAnotherClassIsRefused() {
		XmppStringMsgUtils.getMsgFromXml("<java.io.File><path>/etc/passwd</path></java.io.File>");
	}
}
