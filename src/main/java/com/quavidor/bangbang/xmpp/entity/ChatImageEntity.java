/*
 * Carries the result of a chat image upload: a success flag, a message, and the addresses of the
 * image in three sizes. Plain accessors set and read them.
 */
package com.quavidor.bangbang.xmpp.entity;

import com.quavidor.lib.bean.BaseEntity;

/**
 * 聊天图片上传结果：原图、中图、小图地址
 */
public class ChatImageEntity extends BaseEntity {

	private boolean isOk;
	private String message;
	private String originPic;
	private String middlePic;
	private String littlePic;

	public boolean isOk() {
		return isOk;
	}

	/**
	 * The boolean pair is isOk/setOk, so bean tools see a property named ok.
	 */
	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOriginPic() {
		return originPic;
	}

	public void setOriginPic(String originPic) {
		this.originPic = originPic;
	}

	public String getMiddlePic() {
		return middlePic;
	}

	public void setMiddlePic(String middlePic) {
		this.middlePic = middlePic;
	}

	public String getLittlePic() {
		return littlePic;
	}

	public void setLittlePic(String littlePic) {
		this.littlePic = littlePic;
	}

}
