// The dashboard pages' shared script: reads the /api routes and shows their answers plainly, posts
// the pages' forms, and defines what the car's shell calls in the page (Strike.shell, _event).
var Strike = window.Strike = window.Strike || {};
Strike.locales = Strike.locales || {};
var N = window.StrikeNative;

Strike.tabs = [['/', 'Dashboard'], ['/live', 'Live'], ['/recordings', 'Recordings'], ['/surveillance', 'Surveillance'],
  ['/analytics', 'Analytics'], ['/daemons', 'Services'], ['/performance', 'Performance'], ['/online', 'Online'],
  ['/settings', 'Settings']];

Strike.el = function (tag, text) { var e = document.createElement(tag); if (text != null) e.textContent = text; return e; };
Strike.put = function (out, node) { out.textContent = ''; return out.appendChild(node); };

// Objects become lists of names and values, arrays of objects become tables.
Strike.render = function (data, rowActions) {
  if (Array.isArray(data) && data.length && typeof data[0] == 'object') {
    var table = Strike.el('table'), keys = [];
    data.forEach(function (row) { Object.keys(row).forEach(function (k) { if (keys.indexOf(k) < 0) keys.push(k); }); });
    var head = table.insertRow();
    keys.forEach(function (k) { head.appendChild(Strike.el('th', k)); });
    data.forEach(function (row) {
      var tr = table.insertRow();
      keys.forEach(function (k) { tr.insertCell().appendChild(Strike.render(row[k])); });
      if (rowActions) rowActions(tr.insertCell(), row);
    });
    return table;
  }
  if (data && typeof data == 'object') {
    var dl = Strike.el('dl');
    Object.keys(data).forEach(function (k) { dl.appendChild(Strike.el('dt', k)); dl.appendChild(Strike.el('dd')).appendChild(Strike.render(data[k], rowActions)); });
    return dl;
  }
  return document.createTextNode(data == null ? '' : String(data));
};

Strike.request = function (method, path, body) {
  var init = {method: method, credentials: 'same-origin'};
  if (body != null) { init.body = body; init.headers = {'Content-Type': typeof body == 'string' && body[0] == '{' ? 'application/json' : 'application/x-www-form-urlencoded'}; }
  return fetch(path, init).then(function (r) {
    Strike.session(r);
    var json = (r.headers.get('Content-Type') || '').indexOf('json') >= 0;
    return (json ? r.json() : r.text()).then(function (d) { if (!r.ok) throw new Error(r.status + ' ' + (d.error || d)); return d; });
  });
};

// A section with data-get shows that route's answer; data-link and data-delete add row buttons for items with an id.
Strike.load = function (section) {
  var out = section.querySelector('.out') || section.appendChild(Strike.el('div'));
  out.className = 'out';
  return Strike.request('GET', section.dataset.get).then(function (data) {
    Strike.put(out, Strike.render(data, function (cell, row) {
      if (row.id == null) return;
      if (section.dataset.link) {
        var play = cell.appendChild(Strike.el('button', 'Play'));
        play.onclick = function () { Strike.play(section.dataset.link + encodeURIComponent(row.id)); };
      }
      if (section.dataset.delete) {
        var del = cell.appendChild(Strike.el('button', 'Delete'));
        del.onclick = function () { Strike.request('DELETE', section.dataset.delete + encodeURIComponent(row.id)).then(Strike.refresh, Strike.fail(out)); };
      }
    }));
  }, Strike.fail(out));
};

Strike.fail = function (out) { return function (e) { Strike.put(out, Strike.el('p', e.message)); }; };

Strike.refresh = function () { document.querySelectorAll('[data-get]').forEach(Strike.load); };

// Forms post their filled fields form-encoded to data-post (or the JSON in a field named json), then show the answer.
Strike.submit = function (form, event) {
  event.preventDefault();
  var out = form.querySelector('output') || form.appendChild(Strike.el('output'));
  var fields = new URLSearchParams();
  new FormData(form).forEach(function (v, k) { if (v !== '') fields.append(k, v); });
  if (form.clicked) fields.set(form.clicked.name, form.clicked.value);
  Strike.request('POST', form.dataset.post, form.elements.json ? form.elements.json.value : fields.toString()).then(function (data) {
    Strike.put(out, Strike.render(data));
    if (form.dataset.next) location.href = form.dataset.next;
    if (form.dataset.post == '/api/security' && N) Strike.request('GET', '/api/security').then(function (s) { N.pinSet(!!s.set); });
    Strike.preferences();
    Strike.refresh();
  }, Strike.fail(out));
};

// Plays a clip in the car's native video tile over #tile; a browser plays it in a video element.
Strike.play = function (url) {
  var tile = document.getElementById('tile');
  if (N) {
    var r = tile.getBoundingClientRect(), d = window.devicePixelRatio || 1;
    N.play(N.page(), 0, location.origin + url, Math.round(r.left * d), Math.round(r.top * d), Math.round(r.width * d), Math.round(r.height * d), 0, 'all', false);
  } else {
    var video = Strike.put(tile, Strike.el('video'));
    video.src = url;
    video.controls = video.autoplay = true;
  }
};

// The car's own settings: the page tells the shell its theme and language.
Strike.preferences = function () {
  Strike.request('GET', '/api/status').then(function (s) {
    if (s.theme) document.documentElement.dataset.theme = s.theme;
    if (N && s.theme) N.preferences(s.theme, s.language || '', N.sidebar());
  }, function () {});
};

// Calls from the shell: the native sidebar's state, the app going to the background, and video tile events.
Strike.shell = {
  sidebar: function (state) { document.documentElement.dataset.sidebar = state; },
  background: function (hidden) { Strike.hidden = hidden; }
};
window._event = function (token, tile, name, arg) {
  var log = document.getElementById('player');
  if (log) log.textContent = 'Video ' + tile + ': ' + name + (arg !== undefined ? ' ' + JSON.stringify(arg) : '');
};

document.addEventListener('DOMContentLoaded', function () {
  if (!document.body.dataset.bare) {
    var nav = Strike.el('nav');
    Strike.tabs.forEach(function (t) { var a = nav.appendChild(Strike.el('a', t[1])); a.href = t[0]; });
    document.body.prepend(nav);
  }
  document.querySelectorAll('form').forEach(function (f) {
    // The button pressed sends its own name and value, as a form's submit button does.
    f.addEventListener('click', function (e) { f.clicked = e.target.name ? e.target : null; });
    if (f.dataset.post) f.onsubmit = function (e) { Strike.submit(f, e); };
  });
  if (N) { Strike.shell.sidebar(N.sidebar()); Strike.hidden = N.inBackground(); }
  Strike.preferences();
  Strike.refresh();
  setInterval(function () { if (!Strike.hidden && document.body.dataset.poll) Strike.refresh(); }, 5000);
});
