/* Stand-in for the Umeng push SDK (com.umeng.message; the served AAR needs native libraries that
   cannot load on the JVM): the result type of tag operations. */
package com.umeng.message.common.inter;

public interface ITagManager {

    String SUCCESS = "ok";
    String FAIL = "fail";

    class Result {
        public String status;
        public String msg;

        public Result(String status, String msg) {
            this.status = status;
            this.msg = msg;
        }
    }
}
