#!/usr/bin/env python3
"""Replacement backend (a small working stand-in for the app's servers, stubs/backend).

Serves the app's xml5/*.php endpoints over HTTPS on 443 for every host name the app calls, and the
streams over HTTP on 25461, from data.json. Accounts, passwords and PINs are checked; favourites,
saved categories and watched positions are kept in memory. Each stream is a WAV clip of its video's
length (one channel per audio track). The certificate is made at start with openssl and put in a
trust store for the JVM (-Djavax.net.ssl.trustStore); the names reach 127.0.0.1 through ./hosts.
"""
import argparse
import base64
import datetime
import json
import os
import ssl
import subprocess
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from zoneinfo import ZoneInfo

HERE = os.path.dirname(os.path.abspath(__file__))
HOSTS = ['backend.example', 'admin.streaming.example', 'admin.tvservice.example', 'streaming.example']
SAMPLE_RATE = 1000
LIVE_SECONDS = 3600

with open(os.path.join(HERE, 'data.json')) as f:
    DATA = json.load(f)

lock = threading.Lock()
favourites = {}   # account -> set of channel nums
watched = {}      # (type, user id, video, season, episode) -> position in ms
chosen = {}       # (account, num) -> ids of the categories the account chose to show


def account(**match):
    for acc in DATA['accounts']:
        if all(str(acc[k]) == str(v) for k, v in match.items()):
            return acc
    return None


def channel(num):
    return next((c for c in DATA['channels'] if c['num'] == int(num)), None)


def programmes(ch, day):
    """The channel's programmes on a UTC day, as (start, end, title, description) datetimes."""
    result = []
    for start, minutes, title, description in ch['programmes']:
        hour, minute = map(int, start.split(':'))
        begin = datetime.datetime.combine(day, datetime.time(hour, minute), datetime.timezone.utc)
        result.append((begin, begin + datetime.timedelta(minutes=minutes), title, description))
    return result


def b64(text):
    return base64.b64encode(text.encode()).decode()


def series_episodes(video):
    serie = next(s for s in DATA['series'] if s['id'] == int(video))
    return [(season['id'], number, ep) for season in serie['seasons']
            for number, ep in enumerate(season['episodes'], 1)]


def login(body):
    acc = account(cta=body['cta'], password=body['password'])
    if acc is None:
        return {'success': False}
    server = DATA['streamServer']
    return {'success': True, 'serverUrl': server, 'username': acc['streamUser'], 'password': acc['streamPassword'],
            'streamServer': server, 'streamUser': acc['streamUser'], 'streamPassword': acc['streamPassword'],
            'account': acc['cta'], 'expire': acc['expire'], 'software': acc['software'], 'admin': acc['admin'],
            'userId': acc['userId']}


def categories(cta, num):
    """The account's categories of a kind (1 movies, 2 series, 3 live), each with whether it is chosen."""
    mine = [c for c in DATA['categories'] if c['num'] == int(num)]
    with lock:
        ids = chosen.get((cta, int(num)), [c['id'] for c in mine])
    return [(c, c['id'] in ids) for c in mine]


def list_categories(body):
    return {'categorias': [{'id': c['id'], 'titulo': c['nombre'], 'activo': 1 if on else 0}
                           for c, on in categories(body['cta'], body['num'])]}


def save_categories(body):
    with lock:
        chosen[(body['cta'], int(body['num']))] = [int(i) for i in body.get('canales', '').split(',') if i]
    return {'success': True}


def image(name):
    return 'https://backend.example/img/%s.png' % name


def catalogue(body):
    acc = account(cta=body['user'])
    result = []
    for category, on in categories(acc['cta'], body['num']):
        if not on:
            continue
        if category['tipo'] == 3:
            videos = [{'title': s['title'], 'description': s['description'], 'type': 3, 'number': s['id'],
                       'number2': s['id'], 'statusCode': s['id'], 'liveUrl': image('series%d' % s['id']),
                       'trailerUrl': '%d seasons' % len(s['seasons'])}
                      for s in DATA['series'] if s['category'] == category['id']]
        else:
            with lock:
                videos = [{'title': m['title'], 'description': m['description'], 'type': category['tipo'],
                           'number': m['id'], 'number2': m['id'], 'container': m['ext'],
                           'liveUrl': image('movie%d' % m['id']), 'trailerUrl': '%d min' % (m['seconds'] // 60),
                           'inicio': watched.get((2, acc['userId'], m['id'], 0, 0), 0)}
                          for m in DATA['movies'] if m['category'] == category['id']]
        result.append({'id': category['id'], 'nombre': category['nombre'], 'tipo': category['tipo'], 'videos': videos})
    return {'categorias': result}


def seasons(body):
    serie = next(s for s in DATA['series'] if s['id'] == int(body['video']))
    return {'temporadas': [{'id': season['id'], 'titulo': season['title']} for season in serie['seasons']]}


def chapters(body):
    serie = next(s for s in DATA['series'] if s['id'] == int(body['video']))
    user = int(body['usuario'])
    result = []
    for season, number, ep in series_episodes(serie['id']):
        if season != int(body['tem']):
            continue
        with lock:
            position = watched.get((3, user, serie['id'], season, number))
        result.append({'title': '%d. %s' % (number, ep['title']), 'type': 3, 'number': serie['id'],
                       'number2': ep['id'], 'statusCode': serie['id'], 'container': ep['ext'],
                       'season': season, 'chapter': number, 'chapterTitle': ep['title'],
                       'subtitleUrl': serie['title'], 'liveUrl': image('episode%d' % ep['id']),
                       'visto': 0 if position is None else 1, 'inicio': position or 0})
    return {'capitulos': result}


def live_categories(body):
    acc = account(userId=body['categoria'])
    return [{'id': c['id'], 'title': c['nombre']} for c, on in categories(acc['cta'], 3) if on]


def live_guide(body):
    today = datetime.datetime.now(datetime.timezone.utc).date()
    videos = []
    for ch in DATA['channels']:
        if ch['category'] != int(body['categoria']):
            continue
        epg = [{'title': title, 'description': description, 'start': int(start.timestamp()),
                'end': int(end.timestamp()), 'image': image('programme%d-%d' % (ch['num'], start.hour))}
               for start, end, title, description in programmes(ch, today)]
        videos.append({'name': ch['name'], 'icon': image('channel%d' % ch['num']), 'id': ch['num'], 'epg': epg})
    return {'cate': int(body['categoria']), 'videos': videos}


def check_pin(body):
    return {'success': account(cta=body['user'], pin=body['pin']) is not None}


def save_position(kind):
    def save(body):
        key = (kind, int(body['usuario']), int(body['video']), int(body['temporada']), int(body['episodio']))
        with lock:
            watched[key] = int(body['duracion'])
        return {'success': True}
    return save


def next_chapter(body):
    episodes = series_episodes(body['video'])
    here = next(i for i, (season, number, _) in enumerate(episodes)
                if season == int(body['tem']) and number == int(body['episodio']))
    if here + 1 == len(episodes):
        return {'success': True, 'temsig': 0, 'capsig': 0, 'titulocap': '', 'video': 0, 'contenedor': ''}
    season, number, ep = episodes[here + 1]
    return {'success': True, 'temsig': season, 'capsig': number, 'titulocap': ep['title'],
            'video': ep['id'], 'contenedor': ep['ext']}


def channel_epg(body):
    ch = channel(body['num'])
    zone = ZoneInfo(body['tz'])
    now = datetime.datetime.now(datetime.timezone.utc)
    today = now.date()
    coming = [p for day in (today, today + datetime.timedelta(days=1)) for p in programmes(ch, day) if p[1] > now]
    epg = [{'title': b64(title), 'description': b64(description), 'start2': start.astimezone(zone).strftime('%H:%M')}
           for start, _, title, description in coming[:3]]
    with lock:
        favourite = ch['num'] in favourites.get(body['user'], set())
    return {'epg': epg, 'favorites': 1 if favourite else 0}


def toggle_favourite(body):
    num = int(body['chanell'])
    with lock:
        chosen = favourites.setdefault(body['user'], set())
        added = num not in chosen
        if added:
            chosen.add(num)
        else:
            chosen.discard(num)
    return {'add': 1 if added else 0}


def step_channel(step):
    def pick(body):
        current = channel(body['num'])
        group = [c for c in DATA['channels'] if c['category'] == int(body['cate'])]
        if current not in group:
            group = [c for c in DATA['channels'] if c['category'] == current['category']]
        following = group[(group.index(current) + step) % len(group)]
        return {'SigCanal': following['num'], 'SigName': following['name']}
    return pick


API = {
    'Login.php': login,
    'Categorias.php': list_categories,
    'Catalogo.php': catalogue,
    'Temporadas.php': seasons,
    'LiveCategories3.php': live_categories,
    'LiveGuide6.php': live_guide,
    'Pin.php': check_pin,
    'Capitulos.php': chapters,
    'SaveListCategories.php': save_categories,
    'Videos_vistos.php': save_position(2),
    'Videos_vistos_series2.php': save_position(3),
    'Checar_sig_capitulo.php': next_chapter,
    'canalEpg.php': channel_epg,
    'FavoritesTv.php': toggle_favourite,
    'SigCanal.php': step_channel(1),
    'AntCanal.php': step_channel(-1),
}


class Quiet(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def answer(self, status, body, kind='application/json'):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


class Api(Quiet):
    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()
        if 'form-urlencoded' in self.headers.get('Content-Type', ''):
            body = {k: v[0] for k, v in parse_qs(raw).items()}
        else:
            body = json.loads(raw or '{}')
        self.dispatch(body)

    def do_GET(self):
        path = urlparse(self.path).path
        if path.startswith('/img/'):
            self.answer(200, solid_png(path), 'image/png')
            return
        self.dispatch({k: v[0] for k, v in parse_qs(urlparse(self.path).query).items()})

    def dispatch(self, body):
        handler = API.get(urlparse(self.path).path.rsplit('/', 1)[-1])
        if handler is None:
            self.answer(404, b'{}')
            return
        try:
            result = handler(body)
        except (KeyError, ValueError, StopIteration, AttributeError, TypeError) as e:
            self.answer(400, json.dumps({'success': False, 'error': str(e)}).encode())
            return
        self.answer(200, json.dumps(result).encode())


def solid_png(name, width=64, height=96):
    """A small PNG of one colour, taken from the image's name."""
    rgb = bytes(zlib.crc32(name.encode()).to_bytes(4, 'big')[:3])
    rows = b''.join(b'\x00' + rgb * width for _ in range(height))

    def chunk(kind, data):
        return len(data).to_bytes(4, 'big') + kind + data + zlib.crc32(kind + data).to_bytes(4, 'big')
    header = width.to_bytes(4, 'big') + height.to_bytes(4, 'big') + bytes([8, 2, 0, 0, 0])
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', header) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')


def clip(parts):
    """The (seconds, channels) of the video a stream address names, once its account is checked."""
    kind = parts[0] if len(parts) == 4 else 'live'
    user, password, name = parts[-3:]
    if account(streamUser=user, streamPassword=password) is None:
        return None
    video = int(name.split('.')[0])
    if kind == 'movie':
        movie = next(m for m in DATA['movies'] if m['id'] == video and not m.get('live'))
        return movie['seconds'], movie['channels']
    if kind == 'series':
        ep = next(e for s in DATA['series'] for season in s['seasons'] for e in season['episodes'] if e['id'] == video)
        return ep['seconds'], ep['channels']
    if channel(video) is not None:
        return LIVE_SECONDS, 1
    camera = next(m for m in DATA['movies'] if m['id'] == video and m.get('live'))
    return camera['seconds'], camera['channels']


class Streams(Quiet):
    def do_GET(self):
        parts = urlparse(self.path).path.strip('/').split('/')
        try:
            found = clip(parts) if len(parts) in (3, 4) else None
        except StopIteration:
            self.answer(404, b'')
            return
        if found is None:
            self.answer(403, b'')
            return
        seconds, channels = found
        size = seconds * SAMPLE_RATE * channels
        header = (b'RIFF' + (36 + size).to_bytes(4, 'little') + b'WAVEfmt ' + (16).to_bytes(4, 'little')
                  + (1).to_bytes(2, 'little') + channels.to_bytes(2, 'little') + SAMPLE_RATE.to_bytes(4, 'little')
                  + (SAMPLE_RATE * channels).to_bytes(4, 'little') + channels.to_bytes(2, 'little')
                  + (8).to_bytes(2, 'little') + b'data' + size.to_bytes(4, 'little'))
        self.send_response(200)
        self.send_header('Content-Type', 'audio/wav')
        self.send_header('Content-Length', str(len(header) + size))
        self.end_headers()
        try:
            self.wfile.write(header)
            silence = b'\x80' * 65536
            for sent in range(0, size, len(silence)):
                self.wfile.write(silence[:size - sent])
        except (BrokenPipeError, ConnectionResetError):
            pass


def certificate(state):
    cert, key, store = (os.path.join(state, n) for n in ('cert.pem', 'key.pem', 'truststore.p12'))
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-keyout', key, '-out', cert,
                    '-days', '30', '-subj', '/CN=' + HOSTS[0],
                    '-addext', 'subjectAltName=' + ','.join('DNS:' + h for h in HOSTS)],
                   check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'backend', '-file', cert, '-keystore', store,
                    '-storetype', 'PKCS12', '-storepass', 'changeit'], check=True, capture_output=True)
    return cert, key


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--state', required=True, help='folder for the certificate, trust store and ready mark')
    state = parser.parse_args().state
    os.makedirs(state, exist_ok=True)
    cert, key = certificate(state)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    api = ThreadingHTTPServer(('127.0.0.1', 443), Api)
    api.socket = context.wrap_socket(api.socket, server_side=True)
    streams = ThreadingHTTPServer(('127.0.0.1', 25461), Streams)
    threading.Thread(target=streams.serve_forever, daemon=True).start()
    open(os.path.join(state, 'ready'), 'w').close()
    api.serve_forever()


if __name__ == '__main__':
    main()
