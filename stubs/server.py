#!/usr/bin/env python3
"""Stand-in for the app's server, which cannot be had here. It answers check_user_account and
transaction_history from accounts.json beside this file, for the caller whose userid, apikey and
appkey match. Usage: python3 stubs/server.py [PORT] (0 picks a free port); it prints the port."""
import json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "accounts.json")) as f:
    DATA = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
        userid = body.get("userid", "")
        user = DATA["users"].get(userid)
        if self.path not in ("/check_user_account", "/transaction_history"):
            return self.send_error(404)
        if not user or [body.get("apikey"), body.get("appkey")] != [user["apikey"], user["appkey"]]:
            answer = {"status": "failure", "message": "Invalid session, please login again"}
        elif self.path == "/check_user_account":
            answer = {"status": "success", "data": {userid: user["account"], "appsetting": {userid: DATA["appsetting"]}}}
        else:
            answer = {"status": "success", "data": user["transactions"]}
        out = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
print(server.server_address[1], flush=True)
server.serve_forever()
