// The AFib report: the measurement named by ?key= (from /record) and the recent ones (stressJson, from /stress).
// L holds the page's texts.
function text(id, value) { document.getElementById(id).textContent = value; }
var key = new URLSearchParams(location.search).get('key');
fetch('/record?ukey=' + encodeURIComponent(key)).then(function (r) {
  if (!r.ok) throw new Error(r.status);
  return r.json();
}).then(function (rec) {
  text('time', rec.time);
  text('hr', rec.avgHR);
  text('result', rec.isAFib ? L.afib : L.normal);
  text('stress', rec.stress);
  text('dur', rec.dur);
}).catch(function () { text('result', L.missing); });
document.getElementById('history').innerHTML = (typeof stressJson === 'undefined' ? [] : stressJson).map(function (s) {
  return '<tr><td>' + s.start + '</td><td>' + s.HR + '</td><td>' + s.stress + '</td></tr>';
}).join('');
