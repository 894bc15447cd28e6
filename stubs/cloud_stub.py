#!/usr/bin/env python3
"""Stand-in for the college's cloud project (a Supabase-style backend), for runs and tests on loopback.

It serves what the app's SyncRepository calls, from rows it stores in one JSON file (--data):
  /rest/v1/<table>       PostgREST-style tables: GET with select/filters/order/limit/offset, POST insert
                         and upsert (Prefer: resolution=merge-duplicates, on_conflict=), PATCH, DELETE
  /rest/v1/rpc/<name>    request_password_reset, issue_certificate, cancel_certificate (else 404 PGRST202)
  /auth/v1/token?grant_type=password, /auth/v1/logout, /auth/v1/user
                         sign-in against the `users` row's password_hash (the app's PBKDF2 "salt:hash")
  /storage/v1/object/<bucket>/<path>, /storage/v1/object/public/<bucket>/<path>   file upload and download
Requests carry `apikey: <--key>`; tables, rpc and uploads need `Authorization: Bearer <token from sign-in>`,
except request_password_reset (the key alone) and public downloads (nothing).

  python3 stubs/cloud_stub.py --port 54321 --data target/cloud.json [--key KEY]    (prints "READY <url>")
  python3 stubs/cloud_stub.py create-admin --data target/cloud.json --username admin --password PASS
"""
import argparse, base64, hashlib, inspect, json, mimetypes, os, re, secrets, sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

UNIQUE = {"users": ["username"]}  # besides "id", which every table has
ANON_RPC = {"request_password_reset"}


class Fail(Exception):
    def __init__(self, status, body):
        super().__init__(body.get("message"))
        self.status, self.body = status, body


def pg_error(status, code, message, details=None, hint=None):
    return Fail(status, {"code": code, "details": details, "hint": hint, "message": message})


def now_ms():
    return int(time.time() * 1000)


def hash_password(password, salt=None):  # the app's PasswordHasher: PBKDF2-HMAC-SHA256, 12000 rounds, 256 bits
    salt = salt or os.urandom(16)
    digest = hashlib.pbkdf2_hmac("sha256", password.encode(), salt, 12000, 32)
    return base64.b64encode(salt).decode() + ":" + base64.b64encode(digest).decode()


def check_password(password, stored):
    parts = (stored or "").split(":")
    if len(parts) != 2:
        return False
    try:
        salt = base64.b64decode(parts[0])
    except ValueError:
        return False
    return secrets.compare_digest(hash_password(password, salt), stored)


class Store:
    def __init__(self, path):
        self.path, self.lock = path, threading.RLock()
        self.files = path + ".files"
        self.data, self.cert_prefix = {"tables": {}, "sessions": {}}, "CERT"
        if os.path.exists(path):
            with open(path) as f:
                self.data.update(json.load(f))

    def rows(self, table):
        return self.data["tables"].setdefault(table, [])

    def save(self):
        os.makedirs(os.path.dirname(os.path.abspath(self.path)), exist_ok=True)
        with open(self.path + ".tmp", "w") as f:
            json.dump(self.data, f)
        os.replace(self.path + ".tmp", self.path)

    def insert(self, table, rows, conflict=None, merge=False, ignore=False):
        stored, out = self.rows(table), []
        for row in rows:
            row, keys = dict(row), conflict or ["id"]
            same = next((r for r in stored if all(row.get(k) is not None and r.get(k) == row.get(k) for k in keys)), None)
            if same is not None and (merge or ignore):
                if merge:
                    same.update(row)
                    out.append(same)
                continue
            if row.get("id") is None:
                row["id"] = str(uuid.uuid4())
            for keys in [["id"]] + [[c] for c in UNIQUE.get(table, [])]:
                if any(all(r.get(k) == row.get(k) for k in keys) for r in stored):
                    raise pg_error(409, "23505", f'duplicate key value violates unique constraint "{table}_{keys[0]}_key"',
                                   f"Key ({keys[0]})=({row.get(keys[0])}) already exists.")
            stored.append(row)
            out.append(row)
        return out

    def user_by_name(self, username):
        u = (username or "").strip().lower()
        return next((r for r in self.rows("users") if str(r.get("username", "")).lower() == u), None)


def compare(value, text):
    """Compares a stored JSON value with a filter's text as PostgreSQL would; None when either is null."""
    if value is None or text == "null":
        return None
    if isinstance(value, bool):
        b = text.lower() in ("true", "t", "1")
        return (value > b) - (value < b)
    if isinstance(value, (int, float)):
        try:
            n = float(text)
        except ValueError:
            raise pg_error(400, "22P02", f'invalid input syntax for type bigint: "{text}"')
        return (value > n) - (value < n)
    s = str(value)
    return (s > text) - (s < text)


def in_list(text):
    """The items of PostgREST's in.(a,"b,c"): a quoted item may hold commas, with \\ escaping inside quotes."""
    inner = text.strip().removeprefix("(").removesuffix(")")
    return [re.sub(r"\\(.)", r"\1", quoted) if quoted or not plain else plain.strip()
            for quoted, plain in re.findall(r'\s*"((?:[^"\\]|\\.)*)"\s*|([^,]+)', inner)]


def matches(row, col, expr):
    neg = expr.startswith("not.")
    op, _, val = (expr[4:] if neg else expr).partition(".")
    v = row.get(col)
    if op == "is":
        hit = v is None if val == "null" else v is (val == "true")
    elif op == "in":
        hit = any(compare(v, x) == 0 for x in in_list(val))
    elif op in ("like", "ilike"):
        pattern = "".join(".*" if ch in "*%" else re.escape(ch) for ch in val)
        hit = v is not None and re.fullmatch(pattern, str(v), re.I if op == "ilike" else 0) is not None
    elif op in ("eq", "neq", "gt", "gte", "lt", "lte"):
        c = compare(v, val)
        hit = c is not None and {"eq": c == 0, "neq": c != 0, "gt": c > 0, "gte": c >= 0, "lt": c < 0, "lte": c <= 0}[op]
    else:
        raise pg_error(400, "PGRST100", f'failed to parse filter ({expr})', f'unexpected "{op}"')
    return hit != neg


def sort_rows(rows, order):
    for term in reversed([t for t in order.split(",") if t]):
        col, *mods = term.split(".")
        desc, nulls_first = "desc" in mods, ("nullsfirst" in mods) or ("desc" in mods and "nullslast" not in mods)
        present = sorted((r for r in rows if r.get(col) is not None),
                         key=lambda r: (isinstance(r[col], str), r[col]), reverse=desc)
        absent = [r for r in rows if r.get(col) is None]
        rows = absent + present if nulls_first else present + absent
    return rows


# ── rpc functions: each takes the calling user's row (None for the key alone) and the named params ──

def rpc_request_password_reset(store, user, p_username, p_note=""):
    """Queues a password reset as a PENDING delete_requests row (table_name password_reset), which the
    administrator's app pulls; an unknown username stores nothing, and a second request updates the first."""
    who = p_username.strip()
    if store.user_by_name(who) is None:
        return None
    t = now_ms()
    row = {"table_name": "password_reset", "row_id": who.lower(), "label": f"Password reset: @{who}",
           "reason": (p_note or "").strip()[:200], "module": "admin", "requested_by": who, "requested_at": t,
           "status": "PENDING", "decided_by": "", "decided_at": 0, "updated_at": t, "is_deleted": False}
    open_one = next((r for r in store.rows("delete_requests") if r.get("table_name") == "password_reset"
                     and r.get("row_id") == who.lower() and r.get("status") == "PENDING"), None)
    if open_one:
        open_one.update(row)
        return open_one["id"]
    return store.insert("delete_requests", [row])[0]["id"]


def rpc_issue_certificate(store, user, p_type, p_student_name, p_admission_no, p_class_name="",
                          p_purpose="", p_issued_by="", p_student_id=None):
    """Enters a certificate in the register under the next number of the year, PREFIX/YYYY/NNNN; returns it."""
    year = time.localtime().tm_year
    seq = 1 + max([r.get("seq", 0) for r in store.rows("certificates") if r.get("year") == year], default=0)
    t = now_ms()
    row = {"cert_no": f"{store.cert_prefix}/{year}/{seq:04d}", "year": year, "seq": seq, "cert_type": p_type,
           "student_id": p_student_id, "student_name": p_student_name, "admission_no": p_admission_no,
           "class_name": p_class_name, "purpose": p_purpose, "issued_by": p_issued_by or user.get("username", ""),
           "issued_at": t, "cancelled": False, "cancel_reason": "", "cancelled_by": "", "cancelled_at": 0,
           "updated_at": t}
    return store.insert("certificates", [row])[0]["cert_no"]


def rpc_cancel_certificate(store, user, p_id, p_reason):
    """Marks a register entry cancelled (it keeps its number); returns its number."""
    cert = next((r for r in store.rows("certificates") if r.get("id") == p_id), None)
    if not (p_reason or "").strip():
        raise pg_error(400, "P0001", "A reason is required to cancel a certificate")
    if cert is None or cert.get("cancelled"):
        raise pg_error(400, "P0001", "No such certificate" if cert is None else f"{cert['cert_no']} is already cancelled")
    cert.update(cancelled=True, cancel_reason=p_reason.strip(), cancelled_by=user.get("username", ""),
                cancelled_at=now_ms(), updated_at=now_ms())
    return cert["cert_no"]


RPC = {name[4:]: fn for name, fn in dict(globals()).items() if name.startswith("rpc_")}


class Handler(BaseHTTPRequestHandler):
    store: Store = None
    key = ""

    def log_message(self, *args):
        if self.server.verbose:
            super().log_message(*args)

    def do_GET(self): self.handle_any("GET")
    def do_POST(self): self.handle_any("POST")
    def do_PUT(self): self.handle_any("POST")
    def do_PATCH(self): self.handle_any("PATCH")
    def do_DELETE(self): self.handle_any("DELETE")

    def send(self, status, body=None, ctype="application/json", headers=()):
        data = body if isinstance(body, bytes) else (b"" if body is None else json.dumps(body).encode())
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def body(self, raw=False):
        data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if raw:
            return data
        try:
            return json.loads(data or b"null")
        except ValueError:
            raise pg_error(400, "PGRST102", "Empty or invalid json")

    def caller(self, query, bearer=True):
        """The signed-in user's row for a valid bearer token, None for the key alone; refuses a wrong key/token."""
        if self.key and (self.headers.get("apikey") or query.get("apikey")) != self.key:
            raise Fail(401, {"message": "Invalid API key", "hint": "Double check the apikey header."})
        token = (self.headers.get("Authorization") or "").removeprefix("Bearer ").strip()
        if not bearer or not token or token == self.key:
            return None
        s = self.store.data["sessions"].get(token)
        user = s and next((u for u in self.store.rows("users") if u.get("id") == s["user_id"]), None)
        if not user:
            raise pg_error(401, "PGRST301", "JWT expired or signed out")
        return user

    def handle_any(self, method):
        url = urlsplit(self.path)
        parts = [unquote(p) for p in url.path.split("/") if p]
        pairs = parse_qsl(url.query, keep_blank_values=True)
        query = dict(pairs)
        try:
            with self.store.lock:
                if parts[:4] == ["storage", "v1", "object", "public"] and method == "GET":
                    return self.download(parts[4:])
                user = self.caller(query, bearer=parts[:3] != ["auth", "v1", "token"])
                if parts[:2] == ["auth", "v1"]:
                    return self.auth(method, parts[2:], query, user)
                if parts[:2] == ["rest", "v1"] and len(parts) == 4 and parts[2] == "rpc" and method == "POST":
                    return self.rpc(parts[3], user)
                if user is None:
                    raise pg_error(401, "42501", f"permission denied for {'/'.join(parts[2:]) or 'this path'}")
                if parts[:2] == ["rest", "v1"] and len(parts) == 3:
                    return self.table(method, parts[2], pairs, query)
                if parts[:3] == ["storage", "v1", "object"] and len(parts) > 4:
                    return self.upload(parts[3:]) if method == "POST" else self.download(parts[3:])
                raise pg_error(404, "PGRST125", f"Invalid path specified in request URL: {url.path}")
        except Fail as f:
            self.send(f.status, f.body)
        except (ValueError, TypeError, AttributeError, KeyError) as e:
            self.send(400, {"code": "PGRST100", "details": None, "hint": None, "message": f"bad request: {e}"})

    def auth(self, method, parts, query, user):
        if parts == ["token"] and method == "POST" and query.get("grant_type") == "password":
            b = self.body() or {}
            found = self.store.user_by_name(b.get("username") or (b.get("email") or "").split("@")[0])
            if not found or found.get("is_deleted") or not check_password(b.get("password") or "", found.get("password_hash")):
                raise Fail(400, {"code": 400, "error_code": "invalid_credentials", "msg": "Invalid login credentials"})
            if found.get("is_active") is False:
                raise Fail(400, {"code": 400, "error_code": "user_banned", "msg": "User is banned"})
            token = secrets.token_urlsafe(32)
            self.store.data["sessions"][token] = {"user_id": found["id"], "issued_at": now_ms()}
            self.store.save()
            shown = {k: v for k, v in found.items() if k != "password_hash"}
            return self.send(200, {"access_token": token, "token_type": "bearer", "user": shown})
        if user is None:
            raise Fail(401, {"code": 401, "error_code": "no_authorization", "msg": "This endpoint requires a Bearer token"})
        if parts == ["logout"] and method == "POST":
            self.store.data["sessions"].pop(self.headers["Authorization"].removeprefix("Bearer ").strip(), None)
            self.store.save()
            return self.send(204)
        if parts == ["user"] and method == "GET":
            return self.send(200, {k: v for k, v in user.items() if k != "password_hash"})
        raise Fail(404, {"code": 404, "error_code": "not_found", "msg": "Not found"})

    def rpc(self, name, user):
        params = self.body() or {}
        fn = RPC.get(name)
        try:
            fn and inspect.signature(fn).bind(self.store, user, **params)
        except TypeError:
            fn = None
        if fn is None:
            args = ", ".join(sorted(params))
            raise pg_error(404, "PGRST202", f"Could not find the function public.{name}({args}) in the schema cache",
                           f"Searched for the function public.{name} with parameters {args} or with a single unnamed "
                           "json/jsonb parameter, but no matches were found in the schema cache.")
        if user is None and name not in ANON_RPC:
            raise pg_error(401, "42501", f"permission denied for function {name}")
        result = fn(self.store, user, **params)
        self.store.save()
        self.send(200, json.dumps(result).encode())

    def table(self, method, name, pairs, query):
        prefer = self.headers.get("Prefer") or ""
        reserved = {"select", "order", "limit", "offset", "on_conflict", "columns", "apikey"}
        filters = [(k, v) for k, v in pairs if k not in reserved]
        picked = lambda: [r for r in self.store.rows(name) if all(matches(r, k, v) for k, v in filters)]
        if method in ("PATCH", "DELETE") and not filters:
            raise pg_error(400, "21000", f"{method == 'PATCH' and 'UPDATE' or 'DELETE'} requires a WHERE clause")
        if method == "GET":
            rows = sort_rows(picked(), query.get("order", ""))
            total, start = len(rows), int(query.get("offset") or 0)
            rows = rows[start:start + int(query["limit"])] if query.get("limit") else rows[start:]
        elif method == "POST":
            b = self.body()
            conflict = [c for c in query.get("on_conflict", "id").split(",") if c]
            rows = self.store.insert(name, b if isinstance(b, list) else [b], conflict,
                                     "merge-duplicates" in prefer, "ignore-duplicates" in prefer)
        elif method == "PATCH":
            b, rows = self.body(), picked()
            if not isinstance(b, dict):
                raise pg_error(400, "PGRST102", "A JSON object is required to update rows")
            for r in rows:
                r.update(b)
        else:
            rows = picked()
            gone = {id(r) for r in rows}
            self.store.data["tables"][name] = [r for r in self.store.rows(name) if id(r) not in gone]
        if method != "GET":
            self.store.save()
            if "return=representation" not in prefer:
                return self.send(201 if method == "POST" else 204)
        cols = [c.strip() for c in query.get("select", "*").split(",") if c.strip()]
        rows = [r if "*" in cols else {c: r.get(c) for c in cols} for r in rows]
        if "vnd.pgrst.object" in (self.headers.get("Accept") or ""):
            if len(rows) != 1:
                raise pg_error(406, "PGRST116", "JSON object requested, multiple (or no) rows returned",
                               f"The result contains {len(rows)} rows")
            return self.send(200, rows[0])
        extra = [("Content-Range", f"{start}-{start + len(rows) - 1}/{total if 'count=exact' in prefer else '*'}")] \
            if method == "GET" else []
        self.send(201 if method == "POST" else 200, rows, headers=extra)

    def file_path(self, parts):
        if len(parts) < 2 or any(p in ("", ".", "..") for p in parts):
            raise Fail(400, {"statusCode": "400", "error": "InvalidKey", "message": "Invalid key: " + "/".join(parts)})
        return os.path.join(self.store.files, *parts)

    def upload(self, parts):
        path = self.file_path(parts)
        if os.path.exists(path) and (self.headers.get("x-upsert") or "").lower() != "true":
            raise Fail(409, {"statusCode": "409", "error": "Duplicate", "message": "The resource already exists"})
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(self.body(raw=True))
        self.send(200, {"Key": "/".join(parts), "Id": str(uuid.uuid5(uuid.NAMESPACE_URL, "/".join(parts)))})

    def download(self, parts):
        path = self.file_path(parts)
        if not os.path.isfile(path):
            raise Fail(404, {"statusCode": "404", "error": "not_found", "message": "Object not found"})
        with open(path, "rb") as f:
            self.send(200, f.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")


def create_admin(store, username, password, full_name):
    """Stores (or resets) an active ADMINISTRATOR row in `users`, in the columns the app pulls."""
    t = now_ms()
    row = store.user_by_name(username)
    fields = {"username": username.strip(), "password_hash": hash_password(password), "role": "ADMINISTRATOR",
              "full_name": full_name or username.strip(), "is_active": True, "must_change_password": False,
              "modules": "", "updated_at": t, "is_deleted": False}
    if row:
        row.update(fields)
    else:
        row = store.insert("users", [{**fields, "created_at": t, "signed_out_at": 0}])[0]
    store.save()
    return row


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the college's cloud project (see the top of this file).")
    ap.add_argument("command", nargs="?", default="serve", choices=["serve", "create-admin"])
    ap.add_argument("--data", required=True, help="JSON file holding the tables and sessions (made if missing)")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=54321, help="0 picks a free port (see the READY line)")
    ap.add_argument("--key", default="", help="API key the app must send as `apikey` (none: any)")
    ap.add_argument("--cert-prefix", default="CERT", help="first part of certificate numbers")
    ap.add_argument("--username")
    ap.add_argument("--password")
    ap.add_argument("--full-name", default="")
    ap.add_argument("--exit-on-stdin-eof", action="store_true", help="stop when standard input closes")
    ap.add_argument("--verbose", action="store_true", help="log each request on stderr")
    a = ap.parse_args()
    store = Store(a.data)
    if a.command == "create-admin":
        if not a.username or not a.password:
            ap.error("create-admin needs --username and --password")
        row = create_admin(store, a.username, a.password, a.full_name)
        print(f"administrator {row['username']} stored in {a.data} (id {row['id']})")
        return
    store.cert_prefix = a.cert_prefix
    Handler.store, Handler.key = store, a.key
    server = ThreadingHTTPServer((a.host, a.port), Handler)
    server.verbose = a.verbose
    if a.exit_on_stdin_eof:
        threading.Thread(target=lambda: (sys.stdin.read(), os._exit(0)), daemon=True).start()
    print(f"READY http://{a.host}:{server.server_address[1]}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
