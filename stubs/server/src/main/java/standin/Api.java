/*
 * Stand-in for the app's HTTP API server: every endpoint the app's request managers call
 * (request/DoPostRequestManager, DoGetRequestManager), answered in the envelope its parsers read
 * ({"code":0 ok | >0 refused | 201 token unknown or expired, "message", "data"}, data an object on
 * failure). All state lives in memory and every answer is computed from the requests so far; what an
 * administrator sets up on the web (API clients, the app catalogue, a new circle's departments and
 * approval workflows, the version record) comes from stubs/server/data.json. Times the app sends are
 * kept as sent (Unix seconds); times made here are seconds where the app's parser or entity scales
 * them (tasks, events, users) and milliseconds where it shows them as they come (comments,
 * attachments, notices, forms). Codes of the app's enums as its entities read them: sex 0 none,
 * 1 male, 2 female; a circle's status for a user = the employee status (0 applied, 1 member,
 * 2 left, 3 refused, 4 leaving); comment "Status" 0 normal, 1 forbidden (deleted); workflow
 * status 1 active, 0 inactive.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

class Api {
	/** Where uploaded files are served back (a host of the app's own, so it goes through the same proxy). */
	private static final String FILE_BASE = "http://open.teamapp.example/files/";
	private static final String[] USER_KEYS = {"user_no", "user_guid", "user_name", "email", "real_name", "sex", "avatar", "mobile", "QQ", "weixin", "mood"};
	private static final String[] EMPLOYEE_KEYS = {"real_name", "sex", "phone", "mobile", "QQ", "weixin"};

	/** A refusal: answered as {"code":code,"message":message,"data":{}}. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The fields of one request. */
	static class Req {
		final Map<String, String> p;
		final Map<String, Server.Upload> f;

		Req(Map<String, String> p, Map<String, Server.Upload> f) {
			this.p = p;
			this.f = f;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return !s(k).trim().isEmpty();
		}

		long l(String k, long def) {
			try {
				return Long.parseLong(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		int i(String k, int def) {
			return (int) l(k, def);
		}

		boolean b(String k) {
			return "true".equalsIgnoreCase(s(k).trim()) || "1".equals(s(k).trim());
		}
	}

	/** An access token: the API client it was given to, and when it expires (ms). */
	private record Token(String client, long expiry) {
	}

	private interface Handler {
		Object run(Req r) throws Exception;
	}

	private final JSONObject data;
	private final Xmpp xmpp;
	private final Map<String, Handler> routes = new HashMap<>();
	/** The paths served without an access token. */
	private final Set<String> open = new HashSet<>();
	private final SecureRandom random = new SecureRandom();

	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final Map<Integer, Server.Upload> files = new HashMap<>();
	private final List<JSONObject> users = new ArrayList<>();
	private final List<JSONObject> companies = new ArrayList<>();
	private final List<JSONObject> employees = new ArrayList<>();
	private final List<JSONObject> departments = new ArrayList<>();
	private final List<JSONObject> departmentMembers = new ArrayList<>();
	private final List<JSONObject> workflows = new ArrayList<>();
	private final Map<String, List<String>> myApps = new HashMap<>();
	private final List<JSONObject> notices = new ArrayList<>();
	private final List<JSONObject> invitations = new ArrayList<>();
	private final List<JSONObject> tasks = new ArrayList<>();
	private final List<JSONObject> comments = new ArrayList<>();
	private final List<JSONObject> taskAttachments = new ArrayList<>();
	private final List<JSONObject> alerts = new ArrayList<>();
	private final List<JSONObject> events = new ArrayList<>();
	private final List<JSONObject> repeats = new ArrayList<>();
	private final List<JSONObject> forms = new ArrayList<>();
	private final List<JSONObject> records = new ArrayList<>();
	private final List<JSONObject> feedbacks = new ArrayList<>();
	private final Map<String, String> pushBindings = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> pushed = new HashMap<>();
	private final Map<String, Integer> counters = new HashMap<>();

	Api(JSONObject data, Xmpp xmpp) {
		this.data = data;
		this.xmpp = xmpp;
		routes();
	}

	/** The answer to one request, or null for an unknown path. */
	synchronized JSONObject call(String path, Map<String, String> params, Map<String, Server.Upload> uploads) {
		Handler h = routes.get(path);
		if (h == null) {
			return null;
		}
		Req r = new Req(params, uploads);
		try {
			if (!open.contains(path)) {
				Token t = tokens.get(r.s("access_token"));
				if (t == null || t.expiry() < nowMs()) {
					throw new Fail(201, "access_token无效或已过期");
				}
			}
			Object result = h.run(r);
			if (result instanceof JSONObject && ((JSONObject) result).has("code")) {
				return (JSONObject) result;
			}
			return ok(result, "操作成功");
		} catch (Fail e) {
			return new JSONObject().put("code", e.code).put("message", e.getMessage()).put("data", new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject().put("code", -1).put("message", String.valueOf(e)).put("data", new JSONObject());
		}
	}

	synchronized Server.Upload file(String id) {
		try {
			return files.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static JSONObject ok(Object data, String message) {
		return new JSONObject().put("code", 0).put("message", message).put("data", data == null ? new JSONObject() : data);
	}

	private void on(String path, Handler h) {
		routes.put(path, h);
	}

	private void onOpen(String path, Handler h) {
		routes.put(path, h);
		open.add(path);
	}

	// ---------------------------------------------------------------- helpers

	private static void need(boolean ok, String message) {
		if (!ok) {
			throw new Fail(1, message);
		}
	}

	private int next(String kind, int first) {
		int n = counters.getOrDefault(kind, first);
		counters.put(kind, n + 1);
		return n;
	}

	private static long nowS() {
		return System.currentTimeMillis() / 1000L;
	}

	private static long nowMs() {
		return System.currentTimeMillis();
	}

	private static String guid() {
		return UUID.randomUUID().toString();
	}

	private static boolean is(JSONObject o, String key, Object value) {
		return String.valueOf(o.opt(key)).equals(String.valueOf(value));
	}

	private static JSONObject find(List<JSONObject> list, String key, Object value) {
		for (JSONObject o : list) {
			if (is(o, key, value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> where(List<JSONObject> list, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : list) {
			if (p.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	private static JSONArray array(List<JSONObject> list, Function<JSONObject, JSONObject> out) {
		JSONArray a = new JSONArray();
		for (JSONObject o : list) {
			a.put(out.apply(o));
		}
		return a;
	}

	/** The public copy of a stored record: keys starting with '_' stay inside. */
	private static JSONObject pub(JSONObject o) {
		JSONObject c = new JSONObject();
		for (String k : o.keySet()) {
			if (!k.startsWith("_")) {
				c.put(k, o.get(k));
			}
		}
		return c;
	}

	/** One page as the paged parsers read it: has_next, index, page_size, total, list. */
	private static JSONObject page(List<JSONObject> all, Req r, Function<JSONObject, JSONObject> out) {
		int index = Math.max(1, r.i("page_index", 1));
		int size = r.i("page_size", 10);
		if (size <= 0) {
			size = 10;
		}
		int from = Math.min(all.size(), (index - 1) * size);
		int to = Math.min(all.size(), from + size);
		return new JSONObject().put("has_next", to < all.size()).put("index", index).put("page_size", size)
				.put("total", all.size()).put("list", array(all.subList(from, to), out));
	}

	/** A list answered as a plain array: the page_index/page_size page of it, or all of it without a page_size. */
	private static JSONArray list(List<JSONObject> all, Req r, Function<JSONObject, JSONObject> out) {
		return r.has("page_size") ? page(all, r, out).getJSONArray("list") : array(all, out);
	}

	private static Comparator<JSONObject> by(String key) {
		return Comparator.comparingLong(o -> o.optLong(key));
	}

	private int upload(Server.Upload u) {
		int id = next("file", 1);
		files.put(id, u);
		return id;
	}

	private static String url(int id, String name) {
		return FILE_BASE + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private Server.Upload file(Req r, String field) {
		Server.Upload u = r.f.get(field);
		need(u != null && u.bytes().length > 0, "没有收到文件");
		return u;
	}

	/** Keeps an uploaded file and gives its URL. */
	private String keep(Server.Upload u) {
		return url(upload(u), u.name());
	}

	/** A smaller copy of an uploaded picture (the picture itself when it is no image or small enough). */
	private String thumb(Server.Upload u, int max, String original) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(u.bytes()));
		if (img == null || (img.getWidth() <= max && img.getHeight() <= max)) {
			return original;
		}
		double scale = (double) max / Math.max(img.getWidth(), img.getHeight());
		int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
		BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		small.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", bos);
		String name = "thumb" + max + "_" + u.name().replaceAll("\\.[^.]*$", "") + ".jpg";
		return keep(new Server.Upload(name, "image/jpeg", bos.toByteArray()));
	}

	/** Mails the address a new six-digit code, kept (by the lower-case address) for the step it is asked for. */
	private void sendCaptcha(String email, String text) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(email.toLowerCase(), code);
		mail(email, text + " " + code);
	}

	/** The stand-in sends no mail: what it would send is written to its log. */
	private static void mail(String to, String text) {
		System.out.println("MAIL to " + to + ": " + text);
	}

	private static boolean isEmail(String s) {
		return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** The app center catalogue (data.json), its apps of one client_type or (0) all. */
	private List<JSONObject> catalogue(int clientType) {
		JSONArray apps = data.getJSONArray("apps");
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < apps.length(); i++) {
			if (clientType == 0 || apps.getJSONObject(i).getInt("client_type") == clientType) {
				l.add(apps.getJSONObject(i));
			}
		}
		return l;
	}

	// ---------------------------------------------------------------- users, circles, employees

	private JSONObject userByGuid(String guid) {
		return find(users, "user_guid", guid);
	}

	/** The account text of a login: the e-mail or the user name. */
	private JSONObject userByAccount(String account) {
		for (JSONObject u : users) {
			if (u.getString("email").equalsIgnoreCase(account.trim()) || u.getString("user_name").equals(account.trim())) {
				return u;
			}
		}
		return null;
	}

	private JSONObject user(Req r) {
		JSONObject u = userByGuid(r.s("user_guid"));
		need(u != null, "用户不存在");
		return u;
	}

	private JSONObject company(Req r) {
		JSONObject c = find(companies, "company_no", r.l("company_no", -1));
		need(c != null, "圈子不存在");
		return c;
	}

	private JSONObject employee(String guid) {
		return find(employees, "employee_guid", guid);
	}

	private JSONObject employeeOf(String userGuid, Object companyNo) {
		for (JSONObject e : employees) {
			if (is(e, "user_guid", userGuid) && is(e, "company_no", companyNo)) {
				return e;
			}
		}
		return null;
	}

	private static boolean member(JSONObject e) {
		int s = e.getInt("status");
		return s == 1 || s == 4;
	}

	/** The employee with that guid when a member of the circle, else null. */
	private JSONObject memberOf(String employeeGuid, Object companyNo) {
		JSONObject e = employee(employeeGuid);
		return e != null && is(e, "company_no", companyNo) && member(e) ? e : null;
	}

	/** An employee as the app's UserBuilder reads it: the user's profile, then what the circle set. */
	private JSONObject employeeOut(JSONObject e) {
		JSONObject o = new JSONObject();
		JSONObject u = userByGuid(e.getString("user_guid"));
		for (String k : USER_KEYS) {
			o.put(k, u.get(k));
		}
		o.put("phone", "");
		for (String k : e.keySet()) {
			if (!k.startsWith("_")) {
				o.put(k, e.get(k));
			}
		}
		return o;
	}

	/** The name an employee goes by: the one set in the circle, else the account's. */
	private String realName(JSONObject e) {
		return employeeOut(e).getString("real_name");
	}

	private String avatar(String employeeGuid) {
		JSONObject e = employee(employeeGuid);
		return e == null ? "" : userByGuid(e.getString("user_guid")).getString("avatar");
	}

	/** The circles a user is in, in the order joined (the first is the default one). */
	private List<JSONObject> circlesOf(String userGuid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject e : employees) {
			if (is(e, "user_guid", userGuid) && member(e)) {
				out.add(find(companies, "company_no", e.get("company_no")));
			}
		}
		return out;
	}

	private JSONObject groupOut(JSONObject c, String userGuid) {
		List<JSONObject> mine = circlesOf(userGuid);
		return pub(c).put("is_default_company", !mine.isEmpty() && mine.get(0) == c);
	}

	private JSONObject newEmployee(JSONObject c, String userGuid, int status, String reason) {
		JSONObject e = new JSONObject().put("id", next("employee", 1)).put("employee_guid", guid())
				.put("company_no", c.getInt("company_no")).put("user_guid", userGuid).put("status", status)
				.put("join_reason", reason).put("leave_reason", "").put("created", nowS()).put("updated", nowS());
		employees.add(e);
		return e;
	}

	/** A member without a department goes to the circle's default one (data.json). */
	private void placeInDepartment(JSONObject e) {
		if (find(departmentMembers, "employee_guid", e.getString("employee_guid")) != null) {
			return;
		}
		String name = data.optString("default_department", "");
		for (JSONObject d : departments) {
			if (is(d, "company_no", e.get("company_no")) && is(d, "name", name)) {
				departmentMembers.add(new JSONObject().put("id", next("department_member", 1))
						.put("department_id", d.get("department_id")).put("employee_guid", e.get("employee_guid"))
						.put("company_no", e.get("company_no")));
			}
		}
	}

	/** What the web set-up gives every new circle: its departments, and the approval workflows meant for its type. */
	private void setUpCircle(JSONObject c) {
		JSONArray ds = data.optJSONArray("departments");
		Map<String, Integer> ids = new HashMap<>();
		for (int i = 0; ds != null && i < ds.length(); i++) {
			JSONObject d = ds.getJSONObject(i);
			int id = next("department", 1);
			ids.put(d.getString("name"), id);
			departments.add(new JSONObject().put("department_id", id).put("name", d.getString("name"))
					.put("parent_id", ids.getOrDefault(d.optString("parent"), 0)).put("company_no", c.get("company_no")).put("sort", i + 1));
		}
		JSONArray ws = data.optJSONArray("workflows");
		for (int i = 0; ws != null && i < ws.length(); i++) {
			JSONObject w = ws.getJSONObject(i);
			JSONArray types = w.optJSONArray("company_types");
			if (types != null && !types.toList().contains(c.getInt("company_type"))) {
				continue;
			}
			workflows.add(new JSONObject().put("id", next("workflow", 1)).put("company_no", c.get("company_no"))
					.put("workflow_guid", guid()).put("title", w.getString("title")).put("status", w.optBoolean("active", true) ? 1 : 0)
					.put("_steps", w.getJSONArray("steps")));
		}
	}

	/** The employees who approve each step of a workflow: "admin" = the circle's admin, else an account. */
	private List<JSONObject> approvers(JSONObject w) {
		JSONObject c = find(companies, "company_no", w.get("company_no"));
		List<JSONObject> out = new ArrayList<>();
		JSONArray steps = w.getJSONArray("_steps");
		for (int i = 0; i < steps.length(); i++) {
			JSONObject u = "admin".equals(steps.getString(i)) ? userByGuid(c.getString("_admin")) : userByAccount(steps.getString(i));
			JSONObject e = u == null ? null : employeeOf(u.getString("user_guid"), c.get("company_no"));
			if (e != null && member(e)) {
				out.add(e);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- tasks, events, forms

	private JSONObject task(Req r, String key) {
		JSONObject t = find(tasks, "id", r.l(key, -1));
		need(t != null, "任务不存在");
		return t;
	}

	private JSONObject taskOut(JSONObject t) {
		return pub(t).put("avatar", avatar(t.getString("createdby"))).put("incharge_avatar", avatar(t.getString("incharge")))
				.put("attachment_count", where(taskAttachments, a -> is(a, "task_id", t.get("id"))).size());
	}

	/** Unread counters of the side that did not write/upload. */
	private void unread(JSONObject t, String byEmployee, String kind) {
		if (!is(t, "createdby", byEmployee)) {
			t.put("creator_unread_" + kind, t.getInt("creator_unread_" + kind) + 1);
		}
		if (!is(t, "incharge", byEmployee)) {
			t.put("incharge_unread_" + kind, t.getInt("incharge_unread_" + kind) + 1);
		}
	}

	/** The reader's side of a task has read all comments or attachments. */
	private JSONObject markRead(Req r, String kind) {
		JSONObject t = task(r, "task_id");
		if (is(t, "createdby", r.s("employee_guid"))) {
			t.put("creator_unread_" + kind, 0);
		}
		if (is(t, "incharge", r.s("employee_guid"))) {
			t.put("incharge_unread_" + kind, 0);
		}
		return ok(null, "操作成功");
	}

	private JSONObject event(Req r) {
		JSONObject e = find(events, "id", r.l(r.has("event_id") ? "event_id" : "id", -1));
		if (e == null) {
			throw new Fail(900, "该事务已不存在");
		}
		return e;
	}

	private static final String[] EVENT_FIELDS = {"user_guid", "app_guid", "company_no", "event_name", "description", "address",
			"begindate_utc", "enddate_utc", "is_allday", "repeat_type", "is_alert", "alert_minitus_before", "alert_minitus_after"};

	private void setEvent(JSONObject e, Req r) {
		need(r.has("event_name"), "事务名不能为空");
		need(r.l("begindate_utc", 0) <= r.l("enddate_utc", 0), "起始时间不能比结束时间晚");
		for (String k : EVENT_FIELDS) {
			String v = r.s(k);
			if (k.startsWith("is_")) {
				e.put(k, r.b(k));
			} else if (k.endsWith("_utc") || k.startsWith("alert_") || k.equals("repeat_type") || k.equals("company_no")) {
				e.put(k, r.l(k, 0));
			} else {
				e.put(k, v);
			}
		}
		e.put("updatedon_utc", nowS());
	}

	/** The last moment an event (with its repeat rules) covers. */
	private long eventEnd(JSONObject e) {
		long end = e.getLong("enddate_utc");
		for (JSONObject rule : where(repeats, x -> is(x, "event_id", e.get("id")))) {
			end = Math.max(end, rule.getLong("enddate_utc"));
		}
		return end;
	}

	private List<JSONObject> eventsOf(Req r) {
		long begin = r.l("begin_date", Long.MIN_VALUE), end = r.l("end_date", Long.MAX_VALUE);
		int type = r.i("repeat_type", -1);
		String key = r.s("keyword");
		List<JSONObject> l = where(events, e -> is(e, "user_guid", r.s("user_guid")) && e.getLong("begindate_utc") <= end
				&& eventEnd(e) >= begin && (type < 0 || e.getInt("repeat_type") == type)
				&& (key.isEmpty() || e.getString("event_name").contains(key) || e.getString("description").contains(key)));
		l.sort(by("begindate_utc"));
		if (r.s("order_by").contains("desc")) {
			java.util.Collections.reverse(l);
		}
		return l;
	}

	private JSONObject form(String key, Object value, boolean standard) {
		for (JSONObject f : forms) {
			if (is(f, key, value) && f.getBoolean("_standard") == standard) {
				return f;
			}
		}
		throw new Fail(1, "审批不存在");
	}

	private List<JSONObject> recordsOf(JSONObject f) {
		List<JSONObject> l = where(records, x -> is(x, "form_guid", f.get("form_guid")));
		l.sort(by("id"));
		return l;
	}

	private JSONObject formOut(JSONObject f) {
		JSONObject o = pub(f).put("create_avatar", avatar(f.getString("created_by"))).put("manager_avatar", avatar(f.getString("manager_guid")));
		if (!f.getBoolean("_standard")) {
			o.remove("attach_list");
		}
		return o;
	}

	private JSONObject recordOut(JSONObject x) {
		return pub(x).put("manager_avatar", avatar(x.getString("manager_guid")));
	}

	private JSONObject newRecord(JSONObject f, JSONObject approver, int status) {
		JSONObject x = new JSONObject().put("id", next("record", 1)).put("form_guid", f.get("form_guid")).put("status", status)
				.put("description", "").put("manager_guid", approver.get("employee_guid"))
				.put("manager_realname", realName(approver)).put("create_by", f.get("created_by"))
				.put("create_realname", f.get("create_realname")).put("createon_utc", nowMs());
		records.add(x);
		return x;
	}

	/** The form's approver becomes the one of its first record still waiting or going. */
	private void setManager(JSONObject f, JSONObject approver) {
		f.put("manager_guid", approver.get("employee_guid")).put("manager_realname", realName(approver));
	}

	/**
	 * Standard forms: the records of the workflow's steps; the first one goes (2), the others wait (1).
	 * With no approver in the circle for any step the form stays a draft waiting to be submitted (1).
	 */
	private void startWorkflow(JSONObject f) {
		JSONObject w = find(workflows, "workflow_guid", f.getString("flow_guid"));
		need(w != null && is(w, "company_no", f.get("company_no")) && w.getInt("status") == 1, "审批流程不存在或未启用");
		List<JSONObject> steps = approvers(w);
		records.removeIf(x -> is(x, "form_guid", f.get("form_guid")));
		if (steps.isEmpty()) {
			f.put("status", 1).put("manager_guid", "").put("manager_realname", "");
			return;
		}
		for (int i = 0; i < steps.size(); i++) {
			newRecord(f, steps.get(i), i == 0 ? 2 : 1);
		}
		setManager(f, steps.get(0));
		f.put("status", 2);
	}

	/**
	 * Nonstandard forms go (2) to their approver with a pending record; with no approver chosen they
	 * stay a draft waiting to be submitted (1), answered with an empty record.
	 */
	private JSONObject submit(JSONObject f, String managerGuid) {
		records.removeIf(x -> is(x, "form_guid", f.get("form_guid")));
		if (managerGuid.trim().isEmpty()) {
			f.put("status", 1).put("manager_guid", "").put("manager_realname", "");
			return noRecord(f);
		}
		JSONObject manager = memberOf(managerGuid, f.get("company_no"));
		need(manager != null, "审批人不是该圈子的成员");
		setManager(f, manager);
		f.put("status", 2);
		return newRecord(f, manager, 0);
	}

	/** The answer to an edit that leaves the form a draft: no record yet. */
	private static JSONObject noRecord(JSONObject f) {
		return new JSONObject().put("id", 0).put("form_guid", f.get("form_guid")).put("status", 0).put("manager_guid", "");
	}

	private static final String[] FORM_FIELDS = {"company_no", "title", "description"};

	private JSONObject newForm(Req r, boolean standard) {
		JSONObject c = company(r);
		need(memberOf(r.s("created_by"), c.get("company_no")) != null, "您不是该圈子的成员");
		need(r.has("title"), "标题不能为空");
		need(r.has("description"), "内容不能为空");
		JSONObject f = new JSONObject().put("id", next("form", 1)).put("form_guid", guid()).put("_standard", standard)
				.put("company_no", c.getInt("company_no")).put("title", r.s("title")).put("description", r.s("description"))
				.put("status", 2).put("created_by", r.s("created_by")).put("create_realname", r.s("create_realname"))
				.put("updated_by", "").put("createon_utc", nowMs()).put("updateon_utc", nowMs())
				.put("attach_name", "").put("attach_size", 0).put("attach_url", "").put("attach_id", 0).put("attach_list", new JSONArray());
		if (standard) {
			f.put("flow_guid", r.s("flow_guid"));
		}
		return f;
	}

	/** A draft may be edited while no approver has decided on it. */
	private JSONObject editForm(Req r, boolean standard) {
		JSONObject f = form("id", r.l("id", -1), standard);
		need(is(f, "created_by", r.s("updated_by")), "只有发起人可以修改");
		need(where(recordsOf(f), x -> x.getInt("status") >= (standard ? 3 : 1)).isEmpty(), "审批已处理，无法修改");
		for (String k : FORM_FIELDS) {
			if (r.has(k)) {
				f.put(k, k.equals("company_no") ? r.l(k, 0) : r.s(k));
			}
		}
		f.put("updated_by", r.s("updated_by")).put("updateon_utc", nowMs());
		return f;
	}

	/** A kept upload as the attachment parsers read it: the file, its URL and who sent it. */
	private JSONObject attachment(Server.Upload u, int fileId, JSONObject user, String appGuid) {
		String name = u.name();
		return new JSONObject().put("app_guid", appGuid).put("title", name).put("description", "").put("file_name", name)
				.put("file_ext", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "").put("file_size", u.bytes().length)
				.put("file_url", url(fileId, name)).put("user_guid", user.get("user_guid")).put("user_real_name", user.get("real_name"))
				.put("avatar", user.get("avatar")).put("createdate_utc", nowMs());
	}

	private JSONObject attach(Req r, JSONObject f, boolean standard) {
		Server.Upload u = file(r, "doc");
		JSONObject user = user(r);
		int fileId = upload(u);
		JSONObject a = attachment(u, fileId, user, data.optString(standard ? "standard_app_guid" : "nonstandard_app_guid")).put("id", fileId)
				.put("module_name", standard ? "app.form.standard" : "app.form.nonstandard").put("func_name", "attachment")
				.put("article_id", f.get("id")).put("file_domain", FILE_BASE).put("file_path", fileId + "/" + u.name()).put("status", 0);
		f.getJSONArray("attach_list").put(a);
		f.put("attach_id", fileId).put("attach_name", u.name()).put("attach_size", u.bytes().length).put("attach_url", a.get("file_url"));
		return a;
	}

	private JSONObject formsPage(Req r, boolean standard, Predicate<JSONObject> mine) {
		int status = r.i("status", -1);
		List<JSONObject> l = where(forms, f -> f.getBoolean("_standard") == standard && is(f, "company_no", r.l("company_no", -1))
				&& (status < 0 || f.getInt("status") == status) && mine.test(f));
		l.sort(by("id").reversed());
		if (r.s("order_by").contains("asc")) {
			java.util.Collections.reverse(l);
		}
		return page(l, r, this::formOut);
	}

	private boolean hasRecord(JSONObject f, String manager, int... statuses) {
		for (JSONObject x : recordsOf(f)) {
			if (is(x, "manager_guid", manager) && (statuses.length == 0 || Arrays.stream(statuses).anyMatch(s -> x.getInt("status") == s))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject recordsPage(Req r) {
		int status = r.i("status", -1);
		List<JSONObject> l = where(records, x -> is(x, "form_guid", r.s("form_guid")) && (status < 0 || x.getInt("status") == status)
				&& (!r.has("created_by") || is(x, "create_by", r.s("created_by")))
				&& (!r.has("manager_guid") || is(x, "manager_guid", r.s("manager_guid"))));
		l.sort(by("id"));
		return page(l, r, this::recordOut);
	}

	// ---------------------------------------------------------------- time ranges for counts

	private static long startOf(int field) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (field == Calendar.WEEK_OF_YEAR) {
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		}
		return c.getTimeInMillis() / 1000L;
	}

	private boolean finishedIn(JSONObject e, long from, long to) {
		if (e.getInt("status") == 2) {
			return true;
		}
		for (String d : e.getString("_finish_dates").split(",")) {
			if (!d.isEmpty()) {
				long t = Long.parseLong(d);
				t = d.length() > 10 ? t / 1000L : t;
				if (t >= from && t < to) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- the endpoints

	private void routes() {
		onOpen("OAuth/access_token", r -> {
			boolean known = false;
			JSONArray clients = data.getJSONArray("clients");
			for (int i = 0; i < clients.length(); i++) {
				JSONObject c = clients.getJSONObject(i);
				known |= c.getString("app_id").equals(r.s("app_id")) && c.getString("app_secret").equals(r.s("app_secret"));
			}
			need(known, "应用认证失败");
			String grant = r.s("grant_type");
			need(grant.equals("client_credentials") || grant.equals("refresh_token"), "不支持的授权类型");
			long ttl = data.optLong("token_ttl_seconds", 7200);
			String client = r.s("app_id");
			if (grant.equals("refresh_token")) {
				// The app names no token when it refreshes and keeps using the one it holds: the
				// client's tokens (or the one named) are renewed.
				tokens.replaceAll((token, t) -> t.client().equals(client) && (!r.has("access_token") || token.equals(r.s("access_token")))
						? new Token(client, nowMs() + ttl * 1000L) : t);
				return new JSONObject().put("expires_in", ttl);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, new Token(client, nowMs() + ttl * 1000L));
			return new JSONObject().put("access_token", token).put("expires_in", ttl);
		});

		// users; the captcha and password mails are asked for before any login, when the app may hold no token yet
		onOpen("Users/send_register_captcha", r -> {
			String email = r.s("email").trim();
			need(isEmail(email), "邮箱格式不正确");
			need(userByAccount(email) == null, "该邮箱已注册");
			sendCaptcha(email, "注册验证码");
			return ok(null, "验证码已发送");
		});
		on("Users/register", r -> {
			String email = r.s("email").trim(), password = r.s("password");
			need(isEmail(email), "邮箱格式不正确");
			need(r.has("real_name"), "姓名不能为空");
			need(password.length() >= 6, "密码不能少于6位");
			need(password.equals(r.s("confirm_password")), "两次输入的密码不一致");
			need(userByAccount(email) == null, "该邮箱已注册");
			String captcha = captchas.get(email.toLowerCase());
			need(!r.has("captcha") || r.s("captcha").equals(captcha), "验证码错误");
			int userNo = next("user", 10000);
			while (true) {
				try {
					xmpp.register(String.valueOf(userNo), password);
					break;
				} catch (IOException e) {
					// a number the XMPP server already holds (kept from an earlier run) is skipped
					if (!String.valueOf(e.getMessage()).contains("conflict")) {
						e.printStackTrace();
						throw new Fail(1, "即时通讯账号创建失败，请稍后再试");
					}
					userNo = next("user", 10000);
				}
			}
			captchas.remove(email.toLowerCase());
			users.add(new JSONObject().put("user_no", userNo).put("user_guid", guid()).put("email", email).put("user_name", email)
					.put("real_name", r.s("real_name").trim()).put("sex", 0).put("avatar", "").put("mobile", "").put("QQ", "")
					.put("weixin", "").put("mood", "").put("_password", password).put("_client_type", r.s("client_type")));
			return ok(null, "注册成功");
		});
		on("Users/login", r -> {
			JSONObject u = userByAccount(r.s("email"));
			need(u != null, "账号不存在");
			need(u.getString("_password").equals(r.s("password")), "密码错误");
			return ok(pub(u), "登录成功");
		});
		onOpen("Users/find_password", r -> {
			JSONObject u = userByAccount(r.s("email"));
			need(u != null, "该邮箱未注册");
			mail(u.getString("email"), "找回密码");
			return ok(null, "邮件已发送");
		});
		on("Users/user_info", r -> {
			JSONObject u = find(users, "user_no", r.l("user_no", -1));
			need(u != null, "用户不存在");
			JSONObject o = pub(u).put("employee_guid", "").put("company_no", 0);
			List<JSONObject> circles = circlesOf(u.getString("user_guid"));
			if (!circles.isEmpty()) {
				JSONObject e = employeeOf(u.getString("user_guid"), circles.get(0).get("company_no"));
				o = employeeOut(e);
			}
			return o;
		});
		on("Users/update_user", r -> {
			JSONObject u = user(r);
			for (String k : new String[] {"real_name", "mobile", "QQ", "weixin", "mood"}) {
				if (r.p.containsKey(k)) {
					u.put(k, r.s(k));
				}
			}
			if (r.has("sex")) {
				u.put("sex", r.i("sex", 0));
			}
			need(!u.getString("real_name").trim().isEmpty(), "姓名不能为空");
			return ok(null, "修改成功");
		});
		Handler avatar = r -> {
			JSONObject u = user(r);
			u.put("avatar", keep(file(r, "pic")));
			return ok(pub(u), "头像已更新");
		};
		on("Users/update_avatar", avatar);
		on("o/user/info/upHeadPic.do", avatar);
		on("Users/update_username", r -> {
			JSONObject u = user(r);
			String name = r.s("username").trim();
			need(!name.isEmpty(), "帮帮号不能为空");
			need(u.getString("user_name").equals(u.getString("email")), "帮帮号只能修改一次");
			need(userByAccount(name) == null, "该帮帮号已被使用");
			u.put("user_name", name);
			return ok(null, "修改成功");
		});
		on("Users/send_changepassword_captcha", r -> {
			JSONObject u = userByAccount(r.s("email"));
			need(u != null, "该邮箱未注册");
			sendCaptcha(u.getString("email"), "修改密码验证码");
			return ok(null, "验证码已发送");
		});
		on("Users/change_password", r -> {
			JSONObject u = user(r);
			String password = r.s("password"), key = u.getString("email").toLowerCase();
			need(u.getString("_password").equals(r.s("old_password")), "原密码错误");
			need(password.length() >= 6 && password.length() <= 16, "密码长度应为6-16位");
			need(password.equals(r.s("confirm_password")), "两次输入的密码不一致");
			// The code is checked when one was sent; the stand-in's mail only reaches its log.
			need(!captchas.containsKey(key) || captchas.get(key).equals(r.s("captcha")), "验证码错误");
			try {
				xmpp.changePassword(String.valueOf(u.get("user_no")), u.getString("_password"), password);
			} catch (IOException e) {
				e.printStackTrace();
				throw new Fail(1, "即时通讯密码修改失败，请稍后再试");
			}
			captchas.remove(key);
			u.put("_password", password);
			return ok(null, "密码修改成功");
		});
		onOpen("Users/upload_file", r -> new JSONObject().put("url", keep(file(r, "pic"))));

		onOpen("Helps/version", r -> data.getJSONObject("version"));
		on("Feedbacks/add", r -> {
			need(r.has("description"), "反馈内容不能为空");
			feedbacks.add(new JSONObject().put("user_guid", r.s("user_guid")).put("description", r.s("description")).put("created", nowS()));
			return ok(null, "提交成功");
		});
		on("Attachments/upload_pic", r -> {
			Server.Upload u = file(r, "pic");
			String origin = keep(u);
			return new JSONObject().put("origin_pic", origin).put("thumb400", thumb(u, 400, origin)).put("thumb100", thumb(u, 100, origin));
		});

		// push (Getui): which client belongs to which user, and what was pushed to each client
		on("PushMessage/bind_alias", r -> {
			need(r.has("client_id") && r.l("user_no", 0) > 0, "参数错误");
			pushBindings.put(r.s("client_id"), String.valueOf(r.l("user_no", 0)));
			return ok(null, "绑定成功");
		});
		Handler push = r -> {
			List<String> clients = new ArrayList<>();
			pushBindings.forEach((client, userNo) -> {
				if (userNo.equals(String.valueOf(r.l("to_user_no", -1)))) {
					clients.add(client);
				}
			});
			need(!clients.isEmpty(), "对方未绑定推送");
			JSONObject payload = new JSONObject(r.p).put("time", nowS());
			payload.remove("access_token");
			for (String client : clients) {
				pushed.computeIfAbsent(client, k -> new ArrayList<>()).add(payload);
			}
			return ok(new JSONObject().put("result", "ok").put("clients", clients.size()), "推送成功");
		};
		on("PushMessage/push_transmission_to_single", push);
		on("PushMessage/push_notification_to_single", push);
		// the push service's side of one client: what was pushed to it since it last asked, handed
		// over once (on a device the SDK delivers each to push/PushReceiver; tests do that)
		onOpen("getui/pull", r -> {
			List<JSONObject> l = pushed.remove(r.s("client_id"));
			return new JSONArray(l == null ? List.of() : l);
		});

		// app center
		on("Applications/list", r -> list(catalogue(r.i("client_type", 0)), r, o -> o));
		on("Applications/my_list", r -> {
			user(r);
			List<JSONObject> apps = catalogue(r.i("client_type", 0)), l = new ArrayList<>();
			for (String guid : myApps.getOrDefault(r.s("user_guid"), List.of())) {
				JSONObject app = find(apps, "app_guid", guid);
				if (app != null) {
					l.add(app);
				}
			}
			return list(l, r, o -> o);
		});
		on("Applications/add", r -> {
			user(r);
			need(find(catalogue(0), "app_guid", r.s("app_guid")) != null, "应用不存在");
			List<String> mine = myApps.computeIfAbsent(r.s("user_guid"), k -> new ArrayList<>());
			need(!mine.contains(r.s("app_guid")), "应用已在列表中");
			mine.add(r.s("app_guid"));
			return ok(null, "添加成功");
		});
		on("Applications/delete", r -> {
			user(r);
			need(myApps.getOrDefault(r.s("user_guid"), new ArrayList<>()).remove(r.s("app_guid")), "应用不在列表中");
			return ok(null, "移除成功");
		});

		// circles
		on("Companies/create_company", r -> {
			JSONObject u = user(r);
			String name = r.s("company_name").trim();
			need(!name.isEmpty(), "圈子名称不能为空");
			need(find(companies, "company_name", name) == null, "该圈子名称已存在");
			JSONObject c = new JSONObject().put("company_no", next("company", 10000)).put("company_name", name)
					.put("company_type", r.i("company_type", 6)).put("logo", r.f.containsKey("pic") ? keep(file(r, "pic")) : "")
					.put("_admin", u.get("user_guid"));
			companies.add(c);
			setUpCircle(c);
			placeInDepartment(newEmployee(c, u.getString("user_guid"), 1, ""));
			return ok(groupOut(c, u.getString("user_guid")), "创建成功");
		});
		on("Companies/join_company", r -> {
			JSONObject u = user(r), c = company(r);
			JSONObject e = employeeOf(u.getString("user_guid"), c.get("company_no"));
			need(e == null || !member(e), "您已经加入了该圈子");
			need(e == null || e.getInt("status") != 0, "您已经提交过申请，请等待审核");
			if (e == null) {
				newEmployee(c, u.getString("user_guid"), 0, r.s("join_reason"));
			} else {
				e.put("status", 0).put("join_reason", r.s("join_reason")).put("leave_reason", "").put("updated", nowS());
			}
			return ok(null, "申请已提交");
		});
		on("Companies/company_info", r -> groupOut(company(r), r.s("user_guid")));
		on("Companies/user_companies", r -> {
			String g = user(r).getString("user_guid");
			return array(circlesOf(g), c -> groupOut(c, g));
		});
		on("Companies/user_all_companies", r -> {
			user(r);
			return array(where(employees, e -> is(e, "user_guid", r.s("user_guid"))),
					e -> pub(find(companies, "company_no", e.get("company_no"))).put("status", e.getInt("status")));
		});
		on("Companies/company_list", r -> {
			String key = r.s("company_name").trim().toLowerCase();
			long no = r.l("company_no", 0);
			List<JSONObject> l = where(companies, c -> (no == 0 || c.getLong("company_no") == no)
					&& c.getString("company_name").toLowerCase().contains(key));
			return list(l, r, c -> groupOut(c, ""));
		});
		on("Companies/employee_list", r -> {
			JSONObject c = company(r);
			int status = r.i("status", -1);
			List<JSONObject> l = where(employees, e -> is(e, "company_no", c.get("company_no"))
					&& (status < 0 || (status == 5 ? member(e) : e.getInt("status") == status)));
			return list(l, r, this::employeeOut);
		});
		on("Companies/company_admin_info", r -> {
			JSONObject c = company(r);
			return employeeOut(employeeOf(c.getString("_admin"), c.get("company_no")));
		});
		on("Companies/employee_info", r -> {
			JSONObject e = r.has("employee_guid") ? employee(r.s("employee_guid")) : employeeOf(r.s("user_guid"), r.l("company_no", -1));
			need(e != null, "员工不存在");
			return employeeOut(e);
		});
		on("Companies/update_employee_state", r -> {
			JSONObject e = employee(r.s("employee_guid"));
			need(e != null, "员工不存在");
			int status = r.i("status", -1);
			need(status >= 0 && status <= 4, "状态错误");
			JSONObject c = find(companies, "company_no", e.get("company_no"));
			need(!(is(c, "_admin", e.get("user_guid")) && (status == 2 || status == 4)), "圈主不能退出圈子");
			e.put("status", status).put("updated", nowS());
			if (status == 1) {
				placeInDepartment(e);
			} else if (status == 2 || status == 3) {
				departmentMembers.removeIf(m -> is(m, "employee_guid", e.get("employee_guid")));
			}
			return ok(null, "操作成功");
		});
		on("Companies/update_employee", r -> {
			JSONObject e = employee(r.s("employee_guid"));
			need(e != null, "员工不存在");
			need(r.has("real_name"), "姓名不能为空");
			for (String k : EMPLOYEE_KEYS) {
				if (r.p.containsKey(k)) {
					e.put(k, k.equals("sex") ? r.i(k, 0) : r.s(k));
				}
			}
			e.put("updated", r.l("updated", nowS()));
			return ok(null, "修改成功");
		});
		on("Companies/update_company", r -> {
			JSONObject c = company(r);
			String name = r.s("company_name").trim();
			need(!name.isEmpty(), "圈子名称不能为空");
			JSONObject same = find(companies, "company_name", name);
			need(same == null || same == c, "该圈子名称已存在");
			c.put("company_name", name).put("company_type", r.i("company_type", c.getInt("company_type")));
			return ok(null, "修改成功");
		});
		on("Companies/company_logo", r -> {
			JSONObject c = company(r);
			need(is(c, "_admin", r.s("user_guid")), "只有圈主可以修改圈子");
			c.put("logo", keep(file(r, "logo")));
			return ok(groupOut(c, r.s("user_guid")), "修改成功");
		});
		on("Companies/transfer", r -> {
			JSONObject c = company(r);
			need(is(c, "_admin", r.s("owner_userguid")), "只有圈主可以转让圈子");
			JSONObject to = employeeOf(r.s("to_userguid"), c.get("company_no"));
			need(to != null && to.getInt("status") == 1, "对方不是该圈子的成员");
			c.put("_admin", r.s("to_userguid"));
			return ok(null, "转让成功");
		});
		on("Companies/company_department", r -> {
			JSONObject c = company(r);
			return array(where(departments, d -> is(d, "company_no", c.get("company_no"))), o -> o);
		});
		on("Companies/all_department_member_list", r -> {
			JSONObject c = company(r);
			return array(where(departmentMembers, m -> is(m, "company_no", c.get("company_no"))), o -> o);
		});
		on("Companies/email_invite", r -> {
			JSONObject c = company(r);
			List<String> emails = new ArrayList<>();
			for (String e : r.s("emails").split("[;；]")) {
				if (!e.trim().isEmpty()) {
					need(isEmail(e.trim()), "邮箱格式不正确：" + e.trim());
					emails.add(e.trim());
				}
			}
			need(!emails.isEmpty(), "请填写邮箱");
			for (String e : emails) {
				invitations.add(new JSONObject().put("company_no", c.get("company_no")).put("email", e).put("my_name", r.s("my_name")));
				mail(e, r.s("my_name") + " 邀请您加入圈子 " + c.getString("company_name") + "（圈子号 " + c.get("company_no") + "）");
			}
			return ok(null, "邀请已发送");
		});

		// circle notices
		on("Notices/notice_list", r -> {
			JSONObject c = company(r);
			List<JSONObject> l = where(notices, n -> is(n, "company_no", c.get("company_no")));
			l.sort(by("created_utc").reversed());
			return array(l, o -> o);
		});
		on("Notices/add", r -> {
			JSONObject c = company(r);
			need(is(c, "_admin", r.s("user_guid")), "只有圈主可以发布公告");
			need(r.has("title") && r.has("content") && r.has("publish_org"), "请填写完整的公告信息");
			JSONObject n = new JSONObject().put("id", next("notice", 1)).put("company_no", c.get("company_no")).put("title", r.s("title"))
					.put("content", r.s("content")).put("publish_org", r.s("publish_org")).put("createdby", r.s("user_guid"))
					.put("created_utc", nowMs());
			notices.add(n);
			return ok(n, "发布成功");
		});

		// tasks
		on("Tasks/add", r -> {
			JSONObject c = company(r);
			JSONObject creator = memberOf(r.s("createdby"), c.get("company_no"));
			need(creator != null, "您不是该圈子的成员");
			need(memberOf(r.s("incharge"), c.get("company_no")) != null, "执行人不是该圈子的成员");
			need(r.has("task_name"), "任务名不能为空");
			JSONObject t = new JSONObject().put("id", next("task", 1)).put("company_no", c.get("company_no"))
					.put("app_guid", data.optString("task_app_guid")).put("task_name", r.s("task_name")).put("description", r.s("description"))
					.put("status", 1).put("createdby", r.s("createdby")).put("create_realname", r.s("create_realname"))
					.put("user_guid", creator.get("user_guid")).put("incharge", r.s("incharge")).put("incharge_name", r.s("incharge_name"))
					.put("updatedby", r.s("createdby")).put("begindate_utc", r.l("begindate_utc", nowS())).put("enddate_utc", r.l("enddate_utc", 0))
					.put("createdon_utc", nowS()).put("updatedon_utc", nowS());
			for (String k : new String[] {"acceptdate_utc", "approvedate_utc", "finishdate_utc", "rejectdate_utc", "creator_unread_attachcount",
					"incharge_unread_attachcount", "creator_unread_commentcount", "incharge_unread_commentcount"}) {
				t.put(k, 0);
			}
			t.put("approve_comment", "").put("finish_comment", "");
			tasks.add(t);
			return ok(taskOut(t), "创建成功");
		});
		on("Tasks/update", r -> {
			JSONObject t = task(r, "id");
			need(t.getInt("status") == 1, "任务已被接受，无法修改");
			need(is(t, "createdby", r.s("updatedby")), "只有任务创建者可以修改");
			need(memberOf(r.s("incharge"), t.get("company_no")) != null, "执行人不是该圈子的成员");
			need(r.has("task_name"), "任务名不能为空");
			t.put("task_name", r.s("task_name")).put("description", r.s("description")).put("incharge", r.s("incharge"))
					.put("incharge_name", r.s("incharge_name")).put("begindate_utc", r.l("begindate_utc", t.getLong("begindate_utc")))
					.put("enddate_utc", r.l("enddate_utc", t.getLong("enddate_utc"))).put("updatedby", r.s("updatedby")).put("updatedon_utc", nowS());
			return ok(taskOut(t), "修改成功");
		});
		on("Tasks/update_state", r -> {
			JSONObject t = task(r, "id");
			int status = r.i("status", -1), now = t.getInt("status");
			// accept 2 <- new; complete 4 <- going/refused; refuse 6 and pass 7 <- complete; end 8 <- any open state
			Map<Integer, List<Integer>> from = Map.of(2, List.of(1), 4, List.of(2, 6), 6, List.of(4), 7, List.of(4), 8, List.of(1, 2, 3, 4, 6));
			need(from.containsKey(status), "状态错误");
			need(from.get(status).contains(now), "任务状态已变化，请刷新后再试");
			boolean creator = is(t, "createdby", r.s("updatedby")), incharge = is(t, "incharge", r.s("updatedby"));
			need(status == 2 || status == 4 ? incharge : creator, "您无权执行此操作");
			t.put("status", status).put("updatedby", r.s("updatedby")).put("updatedon_utc", nowS());
			String stamp = Map.of(2, "acceptdate_utc", 4, "finishdate_utc", 6, "rejectdate_utc", 7, "approvedate_utc", 8, "updatedon_utc").get(status);
			t.put(stamp, nowS());
			if (status == 4) {
				t.put("finish_comment", r.s("comment"));
			} else if (status == 6 || status == 7) {
				t.put("approve_comment", r.s("comment"));
			}
			return ok(null, "更新成功");
		});
		on("Tasks/task_list", r -> {
			List<Integer> statuses = new ArrayList<>();
			for (String s : r.s("status").split(",")) {
				if (!s.trim().isEmpty()) {
					statuses.add(Integer.parseInt(s.trim()));
				}
			}
			List<JSONObject> l = where(tasks, t -> (!r.has("created_by") || is(t, "createdby", r.s("created_by")))
					&& (!r.has("in_charge") || is(t, "incharge", r.s("in_charge")))
					&& (statuses.isEmpty() || statuses.contains(t.getInt("status"))));
			l.sort(by("updatedon_utc").thenComparing(by("id")).reversed());
			if (r.s("order_by").toLowerCase().contains("asc")) {
				java.util.Collections.reverse(l);
			}
			return page(l, r, this::taskOut);
		});
		on("Tasks/task_info", r -> taskOut(task(r, r.has("task_id") ? "task_id" : "id")));
		on("Tasks/unfinished_count", r -> {
			String e = r.s("employee_guid");
			List<Integer> open = List.of(1, 2, 3, 4, 6);
			return new JSONObject()
					.put("unfinished_count_created", where(tasks, t -> is(t, "createdby", e) && open.contains(t.getInt("status"))).size())
					.put("unfinished_count_received", where(tasks, t -> is(t, "incharge", e) && open.contains(t.getInt("status"))).size());
		});
		Handler comment = r -> {
			JSONObject t = task(r, "task_id");
			need(r.has("comment"), "评论内容不能为空");
			JSONObject replied = null;
			if (r.has("comment_id")) {
				replied = find(comments, "id", r.l("comment_id", -1));
				need(replied != null && replied.getInt("Status") != 1, "该评论不能回复");
			}
			JSONObject x = new JSONObject().put("id", next("comment", 1)).put("task_id", t.get("id")).put("comment", r.s("comment"))
					.put("comment_id", replied == null ? 0 : replied.getInt("id"))
					.put("reply_employeeguid", replied == null ? "" : r.s("replied_employeeguid"))
					.put("reply_employeename", replied == null ? "" : r.s("replied_employeename"))
					.put("Status", 0).put("createdon_utc", nowMs()).put("created_by", r.s("createdby"))
					.put("created_realname", r.s("created_realname")).put("avatar", avatar(r.s("createdby")))
					.put("_task_status", r.s("task_status"));
			comments.add(x);
			unread(t, r.s("createdby"), "commentcount");
			return ok(pub(x), "评论成功");
		};
		on("Tasks/comment", comment);
		on("Tasks/reply", comment);
		on("Tasks/delete_comment", r -> {
			JSONObject x = find(comments, "id", r.l(r.has("comment_id") ? "comment_id" : "id", -1));
			need(x != null, "评论不存在");
			x.put("Status", 1);
			return ok(null, "删除成功");
		});
		on("Tasks/comment_list", r -> {
			List<JSONObject> l = where(comments, x -> is(x, "task_id", r.l("task_id", -1)));
			l.sort(by("id").reversed());
			return list(l, r, Api::pub);
		});
		on("Tasks/upload_attachment", r -> {
			JSONObject t = task(r, "task_id");
			JSONObject u = user(r);
			Server.Upload doc = file(r, "doc");
			int fileId = upload(doc);
			JSONObject a = new JSONObject().put("id", next("task_attachment", 1)).put("attachment_id", fileId).put("task_id", t.get("id"))
					.put("attachment", attachment(doc, fileId, u, data.optString("task_app_guid")));
			taskAttachments.add(a);
			JSONObject by = employeeOf(u.getString("user_guid"), t.get("company_no"));
			unread(t, by == null ? "" : by.getString("employee_guid"), "attachcount");
			return ok(a, "上传成功");
		});
		on("Tasks/attachment_list", r -> array(where(taskAttachments, a -> is(a, "task_id", r.l("task_id", -1))), o -> o));
		on("Tasks/delete_attachment", r -> {
			need(taskAttachments.removeIf(a -> is(a, "id", r.l("id", -1))), "附件不存在");
			return ok(null, "删除成功");
		});
		on("Tasks/update_comment_readstatus", r -> markRead(r, "commentcount"));
		on("Tasks/update_attachment_readstatus", r -> markRead(r, "attachcount"));
		on("Tasks/insert_alertdate", r -> {
			JSONObject t = task(r, "task_id");
			need(r.l("alert_date", 0) > 0, "提醒时间错误");
			JSONObject a = new JSONObject().put("id", next("alert", 1)).put("task_id", t.get("id")).put("alert_date", r.l("alert_date", 0));
			alerts.add(a);
			return ok(a, "添加成功");
		});
		on("Tasks/delete_alertdate", r -> {
			need(alerts.removeIf(a -> is(a, "id", r.l("id", -1))), "提醒不存在");
			return ok(null, "删除成功");
		});
		on("Tasks/alertdate_list", r -> {
			List<JSONObject> l = where(alerts, a -> is(a, "task_id", r.l("task_id", -1)));
			l.sort(by("alert_date"));
			return array(l, o -> o);
		});
		on("Tasks/task_app_guid", r -> data.optString("task_app_guid"));

		// calendar events
		on("Calendars/calendar_app_guid", r -> data.optString("calendar_app_guid"));
		on("Calendars/add", r -> {
			user(r);
			JSONObject e = new JSONObject().put("id", next("event", 1)).put("created_by", r.s("created_by")).put("updated_by", "")
					.put("status", 1).put("finishedon_utc", 0).put("_finish_dates", "");
			setEvent(e, r);
			events.add(e);
			return ok(pub(e), "添加成功");
		});
		on("Calendars/update", r -> {
			JSONObject e = event(r);
			setEvent(e, r);
			e.put("updated_by", r.s("updated_by"));
			return ok(null, "修改成功");
		});
		on("Calendars/update_state", r -> {
			JSONObject e = event(r);
			int status = r.i("status", -1);
			need(status >= 0 && status <= 2, "状态错误");
			e.put("status", status).put("updatedon_utc", nowS()).put("finishedon_utc", status == 2 ? nowS() : 0);
			return ok(null, "更新成功");
		});
		on("Calendars/delete", r -> {
			JSONObject e = event(r);
			events.remove(e);
			repeats.removeIf(x -> is(x, "event_id", e.get("id")));
			return ok(null, "删除成功");
		});
		on("Calendars/set_repeats", r -> {
			JSONObject e = event(r);
			JSONObject rule = new JSONObject().put("id", next("repeat", 1)).put("event_id", e.get("id"))
					.put("is_workday", r.b("is_workday"));
			for (String k : new String[] {"repeat_type", "every_year", "every_month", "every_week", "every_day", "month", "weekofmonth",
					"dayofweek", "day", "begindate_utc", "enddate_utc"}) {
				rule.put(k, r.l(k, 0));
			}
			repeats.add(rule);
			e.put("updatedon_utc", nowS());
			return array(where(repeats, x -> is(x, "event_id", e.get("id"))), o -> o);
		});
		on("Calendars/delete_repeats", r -> {
			JSONObject e = event(r);
			repeats.removeIf(x -> is(x, "event_id", e.get("id")));
			e.put("updatedon_utc", nowS());
			return ok(null, "删除成功");
		});
		on("Calendars/repeat_list", r -> array(where(repeats, x -> is(x, "event_id", r.l("event_id", -1))), o -> o));
		on("Calendars/list", r -> page(eventsOf(r), r, Api::pub));
		on("Calendars/event_count", r -> eventsOf(r).size());
		on("Calendars/event_id_list", r -> {
			JSONArray ids = new JSONArray();
			eventsOf(r).forEach(e -> ids.put(e.getInt("id")));
			return ids;
		});
		on("Calendars/get_count", r -> {
			long day = startOf(Calendar.DAY_OF_MONTH), week = startOf(Calendar.WEEK_OF_YEAR);
			List<JSONObject> mine = where(events, e -> is(e, "user_guid", r.s("user_guid")));
			List<JSONObject> today = where(mine, e -> e.getLong("begindate_utc") < day + 86400 && eventEnd(e) >= day);
			List<JSONObject> thisWeek = where(mine, e -> e.getLong("begindate_utc") < week + 7 * 86400 && eventEnd(e) >= week);
			return new JSONObject().put("today_total_count", today.size())
					.put("today_finished_count", where(today, e -> finishedIn(e, day, day + 86400)).size())
					.put("week_total_count", thisWeek.size())
					.put("week_finished_count", where(thisWeek, e -> finishedIn(e, week, week + 7 * 86400)).size());
		});
		on("Calendars/get_finishdates", r -> event(r).getString("_finish_dates"));
		on("Calendars/add_finish_date", r -> {
			JSONObject e = event(r);
			need(r.l("finish_date", 0) > 0, "完成时间错误");
			String d = r.l("finish_date", 0) + ",";
			if (!("," + e.getString("_finish_dates")).contains("," + d)) {
				e.put("_finish_dates", e.getString("_finish_dates") + d).put("updatedon_utc", nowS());
			}
			return ok(null, "更新成功");
		});

		// approvals
		on("Approvals/workflow_list", r -> {
			JSONObject c = company(r);
			return array(where(workflows, w -> is(w, "company_no", c.get("company_no"))), w -> {
				List<String> names = new ArrayList<>();
				approvers(w).forEach(e -> names.add(realName(e)));
				return pub(w).put("managers", String.join(",", names)).put("node_count", w.getJSONArray("_steps").length());
			});
		});
		on("Approvals/standard_add", r -> {
			JSONObject f = newForm(r, true);
			startWorkflow(f);
			forms.add(f);
			return ok(formOut(f), "提交成功");
		});
		on("Approvals/standard_update", r -> {
			if (!r.has("record_id")) {
				JSONObject f = editForm(r, true);
				f.put("flow_guid", r.has("flow_guid") ? r.s("flow_guid") : f.getString("flow_guid"));
				startWorkflow(f);
				List<JSONObject> l = recordsOf(f);
				return ok(recordOut(l.isEmpty() ? noRecord(f) : l.get(0)), "修改成功");
			}
			JSONObject x = find(records, "id", r.l("record_id", -1));
			need(x != null, "审批记录不存在");
			JSONObject f = form("form_guid", x.get("form_guid"), true);
			need(is(x, "manager_guid", r.s("update_by")), "您不是该步骤的审批人");
			need(x.getInt("status") == 2, "该步骤已处理");
			int status = r.i("status", -1);
			need(status == 3 || status == 4, "状态错误");
			x.put("status", status).put("description", r.s("message")).put("createon_utc", nowMs());
			f.put("updated_by", r.s("update_by")).put("updateon_utc", nowMs());
			JSONObject next = find(recordsOf(f), "status", 1);
			if (status == 4) {
				f.put("status", 4);
			} else if (next == null) {
				f.put("status", 3);
			} else {
				next.put("status", 2);
				setManager(f, employee(next.getString("manager_guid")));
			}
			return ok(recordOut(x), "审批成功");
		});
		on("Approvals/standard_list", r -> formsPage(r, true, f -> r.has("manager_guid") ? hasRecord(f, r.s("manager_guid"), 2)
				: !r.has("created_by") || is(f, "created_by", r.s("created_by"))));
		on("Approvals/approvaled_standard_list", r -> formsPage(r, true, f -> hasRecord(f, r.s("manager_guid"), 3, 4)));
		on("Approvals/standard_record_list", this::recordsPage);
		on("Approvals/upload_standard_attachment", r -> attach(r, form("id", r.l("form_id", -1), true), true));
		on("Approvals/nonstandard_add", r -> {
			JSONObject f = newForm(r, false);
			submit(f, r.s("manager"));
			forms.add(f);
			return ok(formOut(f), "提交成功");
		});
		on("Approvals/nonstandard_update", r -> {
			if (!r.has("form_guid")) {
				JSONObject f = editForm(r, false);
				return ok(recordOut(submit(f, r.has("manager") ? r.s("manager") : f.getString("manager_guid"))), "修改成功");
			}
			// the approver passes (1) or refuses (2) the form's pending record
			JSONObject x = find(where(records, y -> y.getInt("status") == 0), "form_guid", r.s("form_guid"));
			need(x != null, "审批记录不存在或已处理");
			JSONObject f = form("form_guid", x.get("form_guid"), false);
			need(is(x, "manager_guid", r.s("updated_by")), "您不是该请示的审批人");
			int status = r.i("status", -1);
			need(status == 1 || status == 2, "状态错误");
			x.put("status", status).put("description", r.s("message")).put("createon_utc", nowMs());
			f.put("updated_by", r.s("updated_by")).put("updateon_utc", nowMs()).put("status", status == 1 ? 3 : 4);
			return ok(recordOut(x), "审批成功");
		});
		on("Approvals/nonstandard_list", r -> formsPage(r, false, f -> r.has("manager_guid") ? hasRecord(f, r.s("manager_guid"))
				: !r.has("created_by") || is(f, "created_by", r.s("created_by"))));
		on("Approvals/nonstandard_record_list", this::recordsPage);
		on("Approvals/upload_nonstandard_attachment", r -> attach(r, form("id", r.l("form_id", -1), false), false));
	}
}
