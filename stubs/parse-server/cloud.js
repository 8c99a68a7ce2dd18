// Cloud code of the app's Parse server (stubs/parse-server).
// The app searches names with the regex .*\Q<text>\E.* (option i), a literal contains. The
// PostgreSQL adapter reads everything after \Q as literal unless \E ends the pattern, so the .*
// around the \Q...\E part are dropped: the adapter's regex match is a contains already.
Parse.Cloud.beforeFind('JesterUser', (request) => {
  const name = request.query._where.name;
  if (name && typeof name.$regex === 'string') {
    name.$regex = name.$regex.replace(/^\.\*(\\Q[\s\S]*\\E)\.\*$/, '$1');
  }
});
