package org.jetbrains.plugins.less.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

/**
 * The LESS lexer: CSS tokens plus LESS variables, "//" comments, guards and backtick JavaScript. An identifier right
 * before "(" is a function token, with "(" a token of its own.
 */
%%

%class _LESSLexer
%implements FlexLexer, CssElementTypes, LESSTokenTypes
%public
%unicode
%char
%function advance
%type IElementType
%eofval{
  return null;
%eofval}

%{
  private int myStart;

  public void reset(CharSequence buffer, int start, int end, int initialState) {
    yyreset(new java.io.StringReader(buffer.subSequence(start, end).toString()));
    yybegin(initialState);
    myStart = start;
  }

  public int getTokenStart() {
    return myStart + (int) yychar;
  }

  public int getTokenEnd() {
    return getTokenStart() + yylength();
  }
%}

%state IN_JAVASCRIPT

WHITE_SPACE = [ \t\n\r\f]+
NAME_START = [_a-zA-Z] | [^\x00-\x7F]
NAME_CHAR = [_a-zA-Z0-9-] | [^\x00-\x7F]
IDENT = "-"? {NAME_START} {NAME_CHAR}*
NUMBER = [0-9]+ | [0-9]* "." [0-9]+
STRING = \" ([^\"\\\n\r] | \\ [^\n\r])* \"? | ' ([^'\\\n\r] | \\ [^\n\r])* '?
BLOCK_COMMENT = "/*" ([^*] | "*"+ [^*/])* "*"* "*/"?
AT_KEYWORD = "@" ("import" | "media" | "charset" | "font-face" | "page" | "namespace")

%%

<YYINITIAL> {
  {WHITE_SPACE}                 { return CSS_WHITE_SPACE; }
  {BLOCK_COMMENT}               { return CSS_COMMENT; }
  "//" [^\n\r]*                 { return COMMENT; }
  "url(" [^)\n\r]* ")"          { return CSS_URI; }
  "`"                           { yybegin(IN_JAVASCRIPT); return JS_CODE_DELIM; }
  {AT_KEYWORD}                  { return CSS_ATKEYWORD; }
  "@" {NAME_CHAR}+              { return VARIABLE; }
  "when" / "("                  { return WHEN_KEYWORD; }
  "when"                        { return WHEN_KEYWORD; }
  {IDENT} / "("                 { return CSS_FUNCTION_TOKEN; }
  {IDENT}                       { return CSS_IDENT; }
  {NUMBER} ({IDENT} | "%")?     { return CSS_NUMBER; }
  "#" {NAME_CHAR}*              { return CSS_HASH; }
  "!" {WHITE_SPACE}? "important" { return CSS_IMPORTANT; }
  {STRING}                      { return CSS_STRING_TOKEN; }
  "."                           { return CSS_PERIOD; }
  ":"                           { return CSS_COLON; }
  ";"                           { return CSS_SEMICOLON; }
  ","                           { return CSS_COMMA; }
  "{"                           { return CSS_LBRACE; }
  "}"                           { return CSS_RBRACE; }
  "("                           { return CSS_LPAREN; }
  ")"                           { return CSS_RPAREN; }
  "["                           { return CSS_LBRACKET; }
  "]"                           { return CSS_RBRACKET; }
  "+"                           { return CSS_PLUS; }
  "-"                           { return CSS_MINUS; }
  "*"                           { return CSS_ASTERISK; }
  "/"                           { return CSS_SLASH; }
  "%"                           { return CSS_PERCENT; }
  "~="                          { return CSS_CONTAINS; }
  "~"                           { return CSS_TILDA; }
  ">="                          { return GEQ; }
  "=<" | "<="                   { return LEQ; }
  "<"                           { return LT; }
  ">"                           { return CSS_GT; }
  "="                           { return CSS_EQ; }
}

<IN_JAVASCRIPT> {
  [^`]+                         { return JS_CODE; }
  "`"                           { yybegin(YYINITIAL); return JS_CODE_DELIM; }
}

[^]                             { return CSS_BAD_CHARACTER; }
