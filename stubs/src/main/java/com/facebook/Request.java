// Stand-in for Facebook SDK 3's Request, which can't be had. There is no Graph API to ask: a /me
// request is never answered.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request() {
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
    }
}
