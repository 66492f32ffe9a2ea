# Stand-in for the app's server (its protocol is in the README). Python 3, standard library only.
# Keeps in memory: users (ids u1, u2, ...), each user's points, variables, activated branch, completed
# actions and uploaded files (in a temp dir, served at files/<name>). Serves settings, assets and
# branches from data.json beside it, rendered per user ({{name}} -> the user's variable, {{server}} ->
# this server's base URL) with a sha1 checksum per branch.
# Run: python3 stubs/server/server.py   (listens on 127.0.0.1 at the port of the app's server_config.json;
# prints "server ready on <port>" once listening; stop it with Ctrl-C or by killing its process).
import hashlib, json, mimetypes, os, re, tempfile, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
CONFIG = os.path.join(HERE, "..", "..", "src", "main", "assets", "server_config.json")
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
with open(CONFIG, encoding="utf-8") as f:
    PORT = urlparse(json.load(f)["server_url"]).port
BASE = "http://127.0.0.1:%d/" % PORT
UPLOADS = tempfile.mkdtemp(prefix="ae-uploads-")
USERS, LOCK, COUNTERS = {}, threading.Lock(), {"user": 0, "upload": 0}


class HttpError(Exception):
    pass


def render(obj, variables):
    """A rendered deep copy of obj."""
    if isinstance(obj, str):
        return re.sub(r"\{\{(\w+)\}\}", lambda m: BASE if m.group(1) == "server" else str(variables.get(m.group(1), "")), obj)
    if isinstance(obj, list):
        return [render(v, variables) for v in obj]
    if isinstance(obj, dict):
        return {k: render(v, variables) for k, v in obj.items()}
    return obj


def branches(user, checksums=None):
    out = []
    for b in render(DATA["branches"], user["variables"]):
        b["checksum"] = hashlib.sha1(json.dumps(b, sort_keys=True).encode()).hexdigest()
        out.append({"id": b["id"], "checksum": b["checksum"]} if (checksums or {}).get(b["id"]) == b["checksum"] else b)
    return out


def full_answer(uid, user, checksums=None):
    return {"user_id": uid, "settings": render(DATA["settings"], user["variables"]), "branches": branches(user, checksums),
            "points": user["points"], "assets": render(DATA["assets"], user["variables"])}


def find_action(play_action_id=None, menu_id=None):
    def has_menu(node):
        if isinstance(node, dict):
            return node.get("id") == menu_id and "action" in node or any(has_menu(v) for v in node.values())
        return isinstance(node, list) and any(has_menu(v) for v in node)
    for b in DATA["branches"]:
        for a in b["actions"].values():
            if play_action_id and a["play_action_id"] == play_action_id or menu_id and has_menu(a["action_config"]):
                return a
    return None


def handle(name, req, user):
    uid = req.get("user_id")
    if name == "create_user":
        with LOCK:
            COUNTERS["user"] += 1
            uid = "u%d" % COUNTERS["user"]
            USERS[uid] = {"points": {"primary": 0, "secondary": 0, "tertiary": 0}, "variables": {},
                          "activated_branch": None, "completed": []}
        return full_answer(uid, USERS[uid])
    if name == "login":
        return full_answer(uid, user, req.get("checksums"))
    if name == "branches":
        return {"branches": branches(user, req.get("checksums"))}
    if name == "refresh_action":
        action = find_action(req.get("play_action_id")) or find_action(menu_id=req.get("menu_id"))
        if not action:
            raise HttpError(404)
        return {"action": render(action, user["variables"])}
    if name == "update_variables":
        with LOCK:
            user["variables"].update(req.get("variables") or {})
        action = find_action(req.get("play_action_id"))
        return {"action": render(action, user["variables"])} if action else {}
    if name == "user_variable":
        return {"name": req.get("name"), "value": user["variables"].get(req.get("name"))}
    if name == "complete_action":
        action = find_action(req.get("play_action_id"))
        if not action or action["token"] != req.get("token"):
            raise HttpError(404)
        with LOCK:
            user["completed"].append({"play_action_id": action["play_action_id"], "answer": req.get("answer")})
            for kind in ("primary", "secondary", "tertiary"):
                user["points"][kind] += action.get(kind + "_points", 0)
        answer = {"points": dict(user["points"])}
        if req.get("send_branches"):
            answer["branches"] = branches(user, req.get("checksums"))
        return answer
    if name == "activate_branch":
        if not any(b["id"] == req.get("branch_id") for b in DATA["branches"]):
            raise HttpError(404)
        user["activated_branch"] = req["branch_id"]
        return {"activated_branch": req["branch_id"]}
    raise HttpError(404)


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body=b"", ctype="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", ""):
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                data += self.rfile.read(size)
                self.rfile.readline()
                if not size:
                    return data
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        path = urlparse(self.path).path
        name = os.path.basename(path)
        for d in (os.path.join(HERE, "files"), UPLOADS):
            if path == "/files/" + name and name and os.path.isfile(os.path.join(d, name)):
                with open(os.path.join(d, name), "rb") as f:
                    return self.send(200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream")
        self.send(404)

    def do_POST(self):
        url = urlparse(self.path)
        name, raw = url.path.strip("/"), self.body()
        try:
            if name == "upload":
                q = {k: v[0] for k, v in parse_qs(url.query).items()}
                user = USERS.get(q.get("user_id"))
                if user is None:
                    raise HttpError(404)
                if not q.get("name"):
                    raise HttpError(400)
                with LOCK:
                    COUNTERS["upload"] += 1
                    fname = "%s-%d-%s" % (q["user_id"], COUNTERS["upload"], re.sub(r"[^\w.-]", "_", q["name"]))
                    with open(os.path.join(UPLOADS, fname), "wb") as f:
                        f.write(raw)
                    user["variables"][q["name"]] = BASE + "files/" + fname
                answer = {"name": q["name"], "value": user["variables"][q["name"]]}
            else:
                try:
                    req = json.loads(raw.decode("utf-8"))
                    assert isinstance(req, dict)
                except (ValueError, AssertionError):
                    raise HttpError(400)
                user = USERS.get(req.get("user_id"))
                if user is None and name != "create_user":
                    raise HttpError(404)
                try:
                    answer = handle(name, req, user)
                except (AttributeError, KeyError, TypeError, ValueError):  # JSON of the wrong shape
                    raise HttpError(400)
            self.send(200, json.dumps(answer).encode("utf-8"))
        except HttpError as e:
            self.send(e.args[0], json.dumps({"error": e.args[0]}).encode())

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    server.daemon_threads = True
    print("server ready on %d" % PORT, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
