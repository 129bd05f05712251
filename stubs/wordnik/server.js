// Stand-in for Wordnik's API (https://api.wordnik.com/v4), which can't be reached here: it serves
// the two calls that PronunroidData makes, from the CMU Pronouncing Dictionary.
// Usage: node server.js PORT   (0 takes any free port; the port taken is printed)
import http from 'node:http';
import { dictionary } from 'cmu-pronouncing-dictionary';

const ATTRIBUTION = 'from the CMU Pronouncing Dictionary';
const IPA = {
  AA: 'ɑ', AE: 'æ', AH: 'ʌ', AO: 'ɔ', AW: 'aʊ', AY: 'aɪ', EH: 'ɛ', ER: 'ɝ', EY: 'eɪ',
  IH: 'ɪ', IY: 'i', OW: 'oʊ', OY: 'ɔɪ', UH: 'ʊ', UW: 'u',
  B: 'b', CH: 'tʃ', D: 'd', DH: 'ð', F: 'f', G: 'ɡ', HH: 'h', JH: 'dʒ', K: 'k', L: 'l',
  M: 'm', N: 'n', NG: 'ŋ', P: 'p', R: 'ɹ', S: 's', SH: 'ʃ', T: 't', TH: 'θ', V: 'v',
  W: 'w', Y: 'j', Z: 'z', ZH: 'ʒ',
};
const STRESS = { 1: 'ˈ', 2: 'ˌ' };
const plainWords = Object.keys(dictionary).filter((word) => /^[a-z]+$/.test(word));

function toIpa(arpabet) {
  return arpabet.split(' ').map((phoneme) => {
    const [, base, stress] = phoneme.match(/^([A-Z]+)([012]?)$/);
    if (stress === '0') {
      return base === 'AH' ? 'ə' : base === 'ER' ? 'ɚ' : IPA[base];
    }
    return (STRESS[stress] || '') + IPA[base];
  }).join('');
}

function entries(word) {
  const found = [];
  for (let n = 1, key = word; Object.hasOwn(dictionary, key); key = `${word}(${++n})`) {
    found.push({ seq: n - 1, raw: toIpa(dictionary[key]), rawType: 'IPA', attributionText: ATTRIBUTION });
  }
  return found;
}

function pronunciations(word, useCanonical) {
  const found = entries(word);
  if (found.length === 0 && useCanonical && word.endsWith('s')) {
    return entries(word.slice(0, -1));
  }
  return found;
}

const server = http.createServer((request, response) => {
  const url = new URL(request.url, 'http://localhost');
  const match = url.pathname.match(/^\/v4\/word\.json\/([^/]+)\/pronunciations$/);
  let body;
  if (match) {
    const word = decodeURIComponent(match[1]).toLowerCase();
    body = pronunciations(word, url.searchParams.get('useCanonical') === 'true');
  } else if (url.pathname === '/v4/words.json/randomWord') {
    body = { word: plainWords[Math.floor(Math.random() * plainWords.length)] };
  } else {
    response.writeHead(404, { 'Content-Type': 'application/json' });
    response.end(JSON.stringify({ message: 'Not found' }));
    return;
  }
  response.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
  response.end(JSON.stringify(body));
});

server.listen(Number(process.argv[2] || 0), '127.0.0.1', () => {
  console.log(server.address().port);
});
