/* Java code blocks (pre class="brush: java"): when the SyntaxHighlighter library is not on the
   page, this plain stand-in marks their comments, string literals and keywords. */
if (!window.SyntaxHighlighter) {
	window.SyntaxHighlighter = {
		all: function() {
			var token = /(\/\/[^\n]*|\/\*[\s\S]*?\*\/)|("(?:\\.|[^"\\\n])*"|'(?:\\.|[^'\\\n])*')|\b(abstract|assert|boolean|break|byte|case|catch|char|class|continue|default|do|double|else|enum|extends|false|final|finally|float|for|if|implements|import|instanceof|int|interface|long|new|null|package|private|protected|public|return|short|static|super|switch|synchronized|this|throw|throws|true|try|void|volatile|while)\b/g;
			var esc = function(s) {
				return s.replace(/&/g, '&amp;').replace(/</g, '&lt;');
			};
			jQuery('pre[class*="brush:"]').each(function() {
				var text = jQuery(this).text(), html = '', last = 0, m;
				token.lastIndex = 0;
				while ((m = token.exec(text)) !== null) {
					html += esc(text.slice(last, m.index)) + '<span class="'
						+ (m[1] ? 'sh-comment' : m[2] ? 'sh-string' : 'sh-keyword') + '">' + esc(m[0]) + '</span>';
					last = token.lastIndex;
				}
				jQuery(this).html(html + esc(text.slice(last))).addClass('highlighted');
			});
		}
	};
}
