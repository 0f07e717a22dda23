// Stand-in for the login API of the app's backend (backend.example/apiv3/login). The accounts are
// the data file accounts.json (see StubServer.dataFile).
package com.obvizo.stubserver;

import com.obvizo.stubserver.StubServer.Reply;
import com.obvizo.stubserver.StubServer.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST /apiv3/login with form fields email and password: {"user": {...}} (200) for an account of
 * accounts.json ({"accounts": [{"email", "password", "user": {...}}]}), else 401
 * {"error": "..."}. The email is compared without case.
 */
final class UserApi {

    static final String PATH = "/apiv3/login";

    private UserApi() {
    }

    static Reply login(Request r) throws Exception {
        String email = r.param("email") == null ? "" : r.param("email").trim();
        String password = r.param("password") == null ? "" : r.param("password");
        File file = StubServer.dataFile("accounts.json");
        JSONArray accounts = file.isFile()
                ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).optJSONArray("accounts")
                : null;
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.optString("email").equalsIgnoreCase(email) && account.optString("password").equals(password)) {
                return Reply.json(new JSONObject().put("user", account.getJSONObject("user")));
            }
        }
        byte[] body = new JSONObject().put("error", "wrong email or password").toString().getBytes(StandardCharsets.UTF_8);
        return new Reply(401, "application/json; charset=utf-8", body);
    }
}
