/*
 * Tests the JSON builders for users, chat users and circles. One member record, MEMBER, is parsed
 * both into a user list and into a chat user. Other tests check the pinyin sort index and how
 * circle status codes map. The last test covers how the builders treat the envelope code: code 3
 * gives a failed entity, codes 201 and -1 raise CommException, and a missing code gives an empty
 * list.
 */
package com.quavidor.bangbang.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quavidor.bangbang.entity.ChatUserEntity;
import com.quavidor.bangbang.entity.GroupAllEntity;
import com.quavidor.bangbang.entity.UserInfoEntity;
import com.quavidor.lib.util.CommException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * How users and circles come off the wire: the keys whose names cross over, the
 * pinyin index the contact list sorts by, and the envelope codes every builder checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserParserRulesTest {

    /**
     * Wire keys differ from the entity names: user_no holds the XMPP id and user_name the bang
     * number.
     */
    private static final String MEMBER = "{\"id\":31,\"company_no\":5,\"user_no\":10002,"
            + "\"user_name\":\"zhang3\",\"user_guid\":\"u-2\",\"employee_guid\":\"e-2\","
            + "\"real_name\":\"张三\",\"avatar\":\"http://a/2.png\",\"mood\":\"hi\",\"sex\":2,"
            + "\"leave_reason\":\"搬家\"}";

    @Test
    public void memberKeysCrossOverAndNameIndexIsPinyin() throws Exception {
        List<UserInfoEntity> users = new UserBuilder().buildList(
                new JSONObject("{\"code\":0,\"message\":\"ok\",\"data\":[" + MEMBER + "]}"));
        UserInfoEntity u = users.get(0);
        assertEquals("xmpp id comes from user_no", 10002, u.getXmppId());
        assertEquals("bang number comes from user_name", "zhang3", u.getUserNo());
        assertEquals("u-2", u.getUid());
        assertEquals("e-2", u.getEmployeeId());
        assertEquals("http://a/2.png", u.getHeadPic());
        assertEquals("hi", u.getSign());
        // sex 2 on the wire reads as FEMALE.
        assertEquals(UserInfoEntity.SexType.FEMALE, u.getSex());
        // MEMBER has no status key, so status falls back to 1.
        assertEquals("status defaults to member", 1, u.getStatus());
        assertEquals("搬家", u.getMoveReason());
        // The name index is the initials of the name's pinyin: 张三 gives zs.
        assertEquals("zs", u.getNameIndex());
        // the code sent back for sex decodes to the same value
        assertEquals(u.getSex(), UserInfoEntity.SexType.getSex(u.getSex().getType()));
    }

    @Test
    public void chatUserIsKeyedByTheXmppNumber() throws Exception {
        // ChatUserBuilder takes a single object under data, not a list.
        ChatUserEntity c = new ChatUserBuilder().build(new JSONObject("{\"code\":0,\"data\":" + MEMBER + "}"));
        assertTrue(c.isOk());
        // The chat user's id is the XMPP number 10002, not the record's id 31.
        assertEquals(10002, c.getId());
        // Converting to a user and back keeps that number both ways.
        UserInfoEntity back = ChatUserEntity.transUserInfo(c);
        assertEquals(10002, back.getXmppId());
        assertEquals(10002, ChatUserEntity.getChatUser(back).getId());
    }

    @Test
    public void contactsSortByNameIndexWithDigitsFirst() throws Exception {
        List<UserInfoEntity> users = new UserBuilder().buildList(new JSONObject(
                "{\"code\":0,\"data\":[{\"real_name\":\"王五\"},{\"real_name\":\"Amy\"},{\"real_name\":\"3号\"},{\"real_name\":\"李四\"}]}"));
        // Any element can serve as the Comparator, since UserInfoEntity is one; the order follows
        // the name index.
        java.util.Collections.sort(users, users.get(0));
        // The expected order is 3号 (digit first), then Amy, 李四 (ls) and 王五 (ww).
        assertEquals("3号", users.get(0).getRealName());
        assertEquals("Amy", users.get(1).getRealName());
        assertEquals("李四", users.get(2).getRealName());
        assertEquals("王五", users.get(3).getRealName());
    }

    @Test
    public void circleStatusFollowsTheMemberStatusCodes() throws Exception {
        List<GroupAllEntity> groups = new GroupAllBuilder().buildList(new JSONObject(
                "{\"code\":0,\"data\":[{\"company_no\":7,\"company_name\":\"c\",\"status\":0},"
                        + "{\"company_no\":8,\"status\":1},{\"company_no\":9,\"status\":4},{\"company_no\":10,\"status\":3}]}"));
        assertEquals(7, groups.get(0).getId());
        // Status 0 maps to AUTHSTR, 1 to INSERVICE, 4 to QUITTING, and 3 falls back to DEFAULT.
        assertEquals(GroupAllEntity.GroupStatus.AUTHSTR, groups.get(0).getStatus());
        assertEquals(GroupAllEntity.GroupStatus.INSERVICE, groups.get(1).getStatus());
        assertEquals(GroupAllEntity.GroupStatus.QUITTING, groups.get(2).getStatus());
        assertEquals("refused: may apply again", GroupAllEntity.GroupStatus.DEFAULT, groups.get(3).getStatus());
    }

    @Test
    public void envelopeCodes() throws Exception {
        UserInfoEntity refused = new UserBuilder().build(
                new JSONObject("{\"code\":3,\"message\":\"no such employee\",\"data\":{\"user_no\":1}}"));
        assertFalse(refused.isOk());
        assertEquals("no such employee", refused.getMessage());
        // With code 3 the data object is skipped, so user_no 1 is not read and the XMPP id stays
        // 0.
        assertEquals("fields are not read on failure", 0, refused.getXmppId());

        try {
            // Code 201 raises CommException with status 303.
            new UserBuilder().build(new JSONObject("{\"code\":201,\"message\":\"\",\"data\":{}}"));
            fail("an expired token must raise");
        } catch (CommException e) {
            assertEquals(303, e.getStatusCode());
        }
        try {
            // A negative code raises with status 400.
            new UserBuilder().buildList(new JSONObject("{\"code\":-1,\"data\":[]}"));
            fail("a negative code must raise");
        } catch (CommException e) {
            assertEquals(400, e.getStatusCode());
        }
        // With no code key, buildList returns an empty list even though data holds an item.
        assertTrue("no code at all is a plain failure",
                new UserBuilder().buildList(new JSONObject("{\"data\":[{}]}")).isEmpty());
    }
}
